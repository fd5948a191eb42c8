/*
 * Shows a help page in a WebView, beside a navigation drawer that starts the other screens. The
 * drawer gets parallel title and icon lists indexed by the Config positions. Clicking any row
 * except Help starts the chosen activity and ends this one. The WebView client loads only links on
 * the listed hosts and reloads each such page with LoginActivity.userID appended. On a load error
 * it closes the screen with a toast.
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

public class HelpActivity extends SherlockActivity {
	
	/**
	 * Holds the activity itself, because inside the anonymous listeners below, this refers to the
	 * listener.
	 */
	private final Context context = this;
	private DrawerLayout navDraw = null;
	private ListView navList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		navDraw = (DrawerLayout)findViewById(R.id.navDraw);
		
		// Ties the action bar home icon to the drawer, with the app name as both the open and the
		// close description.
		SherlockActionBarDrawerToggle toggle = new SherlockActionBarDrawerToggle(this, navDraw, R.drawable.ic_drawer_light, R.string.app_name, R.string.app_name);
		
		// Makes the indicator match the drawer's current state before any slide happens.
		toggle.syncState();
		
		navDraw.setDrawerListener(toggle);
		
		getSupportActionBar().setTitle(R.string.helpTitle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setDisplayShowTitleEnabled(true);
	    
	    // ArrayList.add(index, value) throws IndexOutOfBoundsException when the index exceeds the
	    // size, so these adds must stay in Config order 0 to 6, and the icon list below must match
	    // them.
	    ArrayList<String> titleList = new ArrayList<String>();
	    titleList.add(Config.HOME, getString(R.string.main_activity_title));
	    titleList.add(Config.STATISTICS, getString(R.string.main_activity_stats));
	    titleList.add(Config.OPENSERVERS, getString(R.string.main_activity_servers));
	    titleList.add(Config.LEADERBOARD, getString(R.string.main_activity_leaderboards));
	    titleList.add(Config.UPGRADES, getString(R.string.main_activity_upgrades));
	    titleList.add(Config.SETTINGS, getString(R.string.main_activity_settings));
	    titleList.add(Config.HELP, getString(R.string.main_activity_help));
	    
	    // Capacity 6 is only a starting size, and the list still grows to seven entries.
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
				// Each position equals a Config constant because both menu lists were filled in
				// that order.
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
					// Help is this screen, so only the drawer is closed and this activity stays.
					navDraw.closeDrawer(navList);
					return;
				}
				// Runs for every other position, so this activity ends once another screen is
				// started.
				finish();
			}
        });
	    
	    // display correct web view page
		WebView web = (WebView)findViewById(R.id.webViewHelp);
		web.setWebViewClient(new WebViewClient() {
			
			// only let the web view load the site's own urls
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the url, so only urls starting
				// with one of the four listed prefixes load here and any other link does nothing.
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
				// A page on those hosts that does not end with the user id is loaded again with
				// it. A url that already has '=' gets '&userId=42', and one without gets
				// '?userId=42'. The new url ends with 'userId=42', so its own start passes the
				// check and no loop follows.
				if ((url.startsWith("https://user.gamenet.example/") || url.startsWith("https://account.gamenet.example/") || url.startsWith("https://leaderboards.gamenet.example/") || url.startsWith("https://data.gamenet.example/")) && !url.endsWith("userId=" + LoginActivity.userID)) view.loadUrl(url + (url.contains("=") ? "&" : "?") + "userId=" + LoginActivity.userID);
				super.onPageStarted(view, url, favicon);
			}
		});
	    WebSettings webSettings = web.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    
		// This url lacks the user id, so onPageStarted above loads it a second time with the id
		// appended.
		web.loadUrl("https://data.gamenet.example/help.php?app=1");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The home button opens or closes the drawer, and every item, home included, still goes on
		// to the superclass.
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
