package com.obveren.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.obveren.Config;
import com.obveren.R;
import com.obveren.SlideMenuAdapter;
import com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle;

import java.util.ArrayList;

/**
 * This class represents the Settings activity.
 * 
 * It uses a {@link WebView} to display the settings page.
 * 
 * @category Activities
 */
public class SettingsActivity extends SherlockActivity {

    /**
     * Kept so the anonymous listener and web client below can pass the activity as a Context,
     * because inside them "this" is the listener or client.
     */
    private final Context context = this;
    private WebView web;
    
    /**
     * Both are set in onCreate, and onOptionsItemSelected relies on them being non-null by then.
     */
    private DrawerLayout navDraw = null;
    private ListView navList = null;

    /**
     * The creating of this activity.
     * Creates and sets the layout for the activity.
     * Also sets the info for the action bar, builds the navigation drawer and loads the {@link WebView}.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        
        navDraw = (DrawerLayout) findViewById(R.id.navDraw);
        SherlockActionBarDrawerToggle toggle = new SherlockActionBarDrawerToggle(this, navDraw, R.drawable.ic_drawer_light, R.string.app_name, R.string.app_name);
        toggle.syncState();
        navDraw.setDrawerListener(toggle);
        
        getSupportActionBar().setTitle(R.string.settingsTitle);
        getSupportActionBar().setIcon(R.drawable.icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ArrayList<String> titleList = new ArrayList<String>();
        // ArrayList.add(index, value) throws unless index is at most the current size, so the
        // Config constants must run 0, 1, 2 and so on in this exact order.
        titleList.add(Config.HOME, getString(R.string.main_activity_title));
        titleList.add(Config.STATISTICS, getString(R.string.main_activity_stats));
        titleList.add(Config.OPENSERVERS, getString(R.string.main_activity_servers));
        titleList.add(Config.LEADERBOARD, getString(R.string.main_activity_leaderboards));
        titleList.add(Config.UPGRADES, getString(R.string.main_activity_upgrades));
        titleList.add(Config.SETTINGS, getString(R.string.main_activity_settings));
        titleList.add(Config.HELP, getString(R.string.main_activity_help));
        
        // The 6 is only a starting capacity. The list still grows to hold all seven icons.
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
                
                // The cases are the same Config indexes that build the drawer lists above.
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
                        Intent help = new Intent(context, HelpActivity.class);
                        startActivity(help);
                        break;
                }
                // Every tap ends this activity. A tap on this screen's own entry starts a fresh
                // copy of it.
                finish();
            }
        });
        
        web = (WebView) findViewById(R.id.webViewSettings);
        web.setWebViewClient(new WebViewClient() {
        
            /**
             * Only lets links to the listed host load in the {@link WebView};
             * all other links are blocked.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                
                // Only the one host is allowed here, narrower than on the other screens. Returning
                // true drops every other link without opening it.
                return  !(url.startsWith("https://user.gamenet.example/"));
            }
            
            /**
             * Shows the user an error message, then exit
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(context, R.string.toastWebError, Toast.LENGTH_LONG).show();
                // SettingsActivity.this makes it explicit that the activity is closed, not the
                // client.
                SettingsActivity.this.finish();
            }
            
            /**
             * Adds the username from {@link LoginActivity} to the login url
             * as the userId parameter where necessary.
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                              
                // Only the login path gets the parameter, and here it carries the username rather
                // than the user ID.
                if ( url.startsWith("https://user.gamenet.example/login/") ) {        
                    
                    // The endsWith check stops an endless reload, because the rewritten url comes
                    // back here already ending in the encoded username. For example, ".../login/"
                    // becomes ".../login/?userId=" followed by the encoded username, while a url
                    // that already has "=" gets "&userId=".
                    if ( !url.endsWith("userId=" + Uri.encode(LoginActivity.username)) )
                        view.loadUrl(url + (url.contains("=") ? "&userId=" : "?userId=") + Uri.encode(LoginActivity.username));
                }
                
                // This still runs for the original url, even after the rewritten load has been
                // requested.
                super.onPageStarted(view,url,favicon);

            }
        });
        
        //Web View options...
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setAllowFileAccess(true);
        web.getSettings().setAppCacheEnabled(true);
        web.getSettings().setDatabaseEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Together with wide view port, this lays the page out at full width and starts it zoomed
        // out to fit the screen.
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        
        //Load the page
        web.loadUrl("https://user.gamenet.example?userId=" + Uri.encode(LoginActivity.username));
    
    }
    
    /**
     * Makes the shop layout visible.
     */
    private void showShop(){
        ((LinearLayout)findViewById(R.id.settings_activity_linear_layout)).setVisibility(View.VISIBLE);
    }
    
    /**
     * Toggles the navigation drawer when the action bar home button is clicked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        // The home button only toggles the drawer. The event is still passed on to super
        // afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (navDraw.isDrawerOpen(navList)){
                    navDraw.closeDrawer(navList);
                } else {
                    navDraw.openDrawer(navList);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
