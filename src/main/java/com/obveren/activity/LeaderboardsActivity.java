/*
 * Shows the leaderboard page in a WebView, beside a navigation drawer built from title and icon
 * lists indexed by the Config positions. Every drawer click starts the chosen activity and then
 * ends this one, including a click on Leaderboard itself. The WebView client loads only urls on
 * four listed hosts and reloads each such page with LoginActivity.userID appended. A load error
 * shows a toast and closes the screen.
 */
package com.obveren.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.obveren.Config;
import com.obveren.R;
import com.obveren.SlideMenuAdapter;
import com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle;

import java.util.ArrayList;

public class LeaderboardsActivity extends SherlockActivity {
	
	/**
	 * Keeps the activity reachable from the anonymous listeners, where this means the listener
	 * instead.
	 */
	private final Context context = this;
	private DrawerLayout navDraw = null;
	private ListView navList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaderboards);
		
		navDraw = (DrawerLayout)findViewById(R.id.navDraw);
		
		// Links the action bar home icon to the drawer, using the app name for both accessibility
		// descriptions.
		SherlockActionBarDrawerToggle toggle = new SherlockActionBarDrawerToggle(this, navDraw, R.drawable.ic_drawer_light, R.string.app_name, R.string.app_name);
		
		// Draws the indicator in the drawer's present state before it first slides.
		toggle.syncState();
		
		// Lets the indicator follow drawer slides.
		navDraw.setDrawerListener(toggle);
		
		getSupportActionBar().setTitle(R.string.leaderboardsTitle);
		getSupportActionBar().setIcon(R.drawable.icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setDisplayShowTitleEnabled(true);
	    
	    // Each add(index, value) needs the index to be at most the current size, or it throws
	    // IndexOutOfBoundsException, so the adds must run 0 to 6 in Config order and match the
	    // icon list.
	    ArrayList<String> titleList = new ArrayList<String>();
	    titleList.add(Config.HOME, getString(R.string.main_activity_title));
	    titleList.add(Config.STATISTICS, getString(R.string.main_activity_stats));
	    titleList.add(Config.OPENSERVERS, getString(R.string.main_activity_servers));
	    titleList.add(Config.LEADERBOARD, getString(R.string.main_activity_leaderboards));
	    titleList.add(Config.UPGRADES, getString(R.string.main_activity_upgrades));
	    titleList.add(Config.SETTINGS, getString(R.string.main_activity_settings));
	    titleList.add(Config.HELP, getString(R.string.main_activity_help));
	    
	    // The capacity of 6 is a hint; seven icons are still stored.
	    ArrayList<Integer> iconList = new ArrayList<Integer>(6);
	    iconList.add(Config.HOME, R.drawable.ic_home);
	    iconList.add(Config.STATISTICS, R.drawable.ic_statistics);
	    iconList.add(Config.OPENSERVERS, R.drawable.ic_openserver);
	    iconList.add(Config.LEADERBOARD, R.drawable.ic_leaderboard);
	    iconList.add(Config.UPGRADES, R.drawable.ic_update);
	    iconList.add(Config.SETTINGS, R.drawable.ic_action_settings);
	    iconList.add(Config.HELP, R.drawable.ic_help);
	    
	    SlideMenuAdapter menuAdapter = new SlideMenuAdapter(this, titleList, iconList);
	    navList = (ListView)findViewById(R.id.listViewDrawer);
	    navList.setAdapter(menuAdapter);
	    navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions line up with Config because both lists were filled in that order.
				switch (position) {
				case Config.HOME:
					Intent main = new Intent(context, MainActivity.class);
					startActivity(main);
                    break;
				case Config.STATISTICS:
					Intent stats = new Intent(context, StatisticsActivity.class);
					startActivity(stats); 
					break;
				case Config.OPENSERVERS:
					Intent servers = new Intent(context, ServersActivity.class);
					startActivity(servers); 
					break;
				case Config.LEADERBOARD:
					// Picking this screen's own row starts a fresh LeaderboardsActivity, and
					// finish below ends the current one, so the page loads anew.
					Intent leaderboards = new Intent(context, LeaderboardsActivity.class);
					startActivity(leaderboards);
					break;
				case Config.UPGRADES:
					Intent upgrades = new Intent(context, UpgradesActivity.class);
					startActivity(upgrades);
					break;
				case Config.SETTINGS:
					Intent settings = new Intent(context, SettingsActivity.class);
					startActivity(settings);
					break;
				case Config.HELP:
					Intent help = new Intent(context, HelpActivity.class);
					startActivity(help);
					break;
				}
				// Runs for every position, so this activity always closes once another one has
				// been started.
				finish();
			}
        });
	    
	    // display correct web view page
		WebView web = (WebView)findViewById(R.id.webViewLeaderboards);
		web.setWebViewClient(new WebViewClient() {
			
			// only let the web view load the site's own urls
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A true result means the WebView does not load the url, so links outside the four
				// prefixes are simply ignored.
				return !(url.startsWith("https://user.gamenet.example/") || url.startsWith("https://account.gamenet.example/") || url.startsWith("https://leaderboards.gamenet.example/") || url.startsWith("https://data.gamenet.example/"));
			}
			
			// on error toast a warning message and close the activity
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(context, R.string.toastWebError, Toast.LENGTH_LONG).show();
				finish();
			}
			
			// on loading new URL check for userId
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Pages on those hosts that do not end with the user id are loaded again with it.
				// With user id 42, a url without '=' gets '?userId=42', and a url with '=' gets
				// '&userId=42'. The reloaded url ends with 'userId=42', which stops a further
				// reload.
				if ((url.startsWith("https://user.gamenet.example/") || url.startsWith("https://account.gamenet.example/") || url.startsWith("https://leaderboards.gamenet.example/") || url.startsWith("https://data.gamenet.example/")) && !url.endsWith("userId=" + LoginActivity.userID)) view.loadUrl(url + (url.contains("=") ? "&" : "?") + "userId=" + LoginActivity.userID);
				// The superclass is called even when a reload was just requested.
				super.onPageStarted(view, url, favicon);
			}
		});
	    WebSettings webSettings = web.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    
		// Because this url has no user id, onPageStarted loads it again with the id added.
		web.loadUrl("https://user.gamenet.example/stats/leaderboard");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Only the home button toggles the drawer, and the superclass still receives every item.
		if( item.getItemId() == android.R.id.home )
		{
			if( navDraw.isDrawerOpen(navList) ) {
				navDraw.closeDrawer(navList);
			} else {
				navDraw.openDrawer(navList);
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
