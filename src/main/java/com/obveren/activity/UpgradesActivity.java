/*
 * Shows the upgrades web page in a WebView, with a navigation drawer beside it. onCreate builds
 * the drawer's titles and icons at Config indexes and makes each tap start the matching screen and
 * finish this one. It then sets a WebViewClient that allows navigation only to four hosts, appends
 * LoginActivity.userID to their URLs, and closes the screen on a load error. onOptionsItemSelected
 * opens or closes the drawer from the home button, using the navDraw and navList that onCreate has
 * set.
 */
package com.obveren.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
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

/**
 * This class represents the upgrades activity.
 * 
 * It uses a {@link WebView} to display the upgrades page.
 * 
 * @category Activities
 */
public class UpgradesActivity extends SherlockActivity {
    
    /**
     * Kept so the anonymous listener and web client below can pass the activity as a Context,
     * because inside them "this" is the listener or client.
     */
    private final Context context = this;
    
    /**
     * Both are set in onCreate, and onOptionsItemSelected relies on them being non-null by then.
     */
    private DrawerLayout navDraw = null;
    /**
     * The drawer's list view, which onOptionsItemSelected passes to isDrawerOpen, openDrawer and
     * closeDrawer.
     */
    private ListView navList = null;

    /**
     * The creating of this activity.
     * Creates and sets the layout for the activity.
     * Also sets the info for the action bar, builds the navigation drawer and loads the {@link WebView}.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrades);
        
        navDraw = (DrawerLayout) findViewById(R.id.navDraw);
        // Both description strings for the toggle are app_name.
        SherlockActionBarDrawerToggle toggle = new SherlockActionBarDrawerToggle(this, navDraw, R.drawable.ic_drawer_light, R.string.app_name, R.string.app_name);
        // Brings the toggle's indicator in line with the drawer's current state before it starts
        // listening for drawer events.
        toggle.syncState();
        navDraw.setDrawerListener(toggle);
        
        // The bar title is the same string as this screen's entry in the drawer.
        getSupportActionBar().setTitle(R.string.main_activity_upgrades);
        getSupportActionBar().setIcon(R.drawable.icon);
        // Shows the home button that onOptionsItemSelected handles as android.R.id.home.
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
        
        // Both lists are built in the same Config order, so index i of each belongs to the same
        // drawer entry.
        SlideMenuAdapter menuAdapter = new SlideMenuAdapter(this, titleList, iconList);
        
        navList = (ListView)findViewById(R.id.listViewDrawer);
        navList.setAdapter(menuAdapter);
        
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // The cases are the same Config indexes that build the drawer lists above.
                switch (position) {
                
                    // A position that matches no case starts nothing, but the finish() below still
                    // runs.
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
        
        WebView web = (WebView) findViewById(R.id.webViewUpgrades);
        // With a client set, shouldOverrideUrlLoading decides each link navigation in this
        // WebView.
        web.setWebViewClient(new WebViewClient() {
        
            /**
             * Only lets links to the listed hosts load in the {@link WebView};
             * all other links are blocked.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true tells the WebView not to load the url, and nothing else opens it,
                // so links to any other host do nothing. The trailing slash in each prefix keeps a
                // look-alike host name from matching.
                return  !(url.startsWith("https://user.gamenet.example/") ||
                          url.startsWith("https://account.gamenet.example/") ||
                          url.startsWith("https://leaderboards.gamenet.example/") ||
                          url.startsWith("https://data.gamenet.example/"));
            }
            
            /**
             * Shows the user an error message, then exit
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Uses context, because inside the client "this" is the WebViewClient and not the
                // activity.
                Toast.makeText(context, R.string.toastWebError, Toast.LENGTH_LONG).show();
                // Any reported load error shows the toast and then closes this activity.
                UpgradesActivity.this.finish();
            }
            
            /**
             * Adds the user ID from {@link LoginActivity} to the url
             * where necessary.
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // This is the same host list as shouldOverrideUrlLoading. The user ID is appended
                // only for these hosts.
                if ( url.startsWith("https://user.gamenet.example/") ||
                     url.startsWith("https://account.gamenet.example/") ||
                     url.startsWith("https://leaderboards.gamenet.example/") ||
                     url.startsWith("https://data.gamenet.example/") ) {  
                    
                    // The endsWith check stops an endless reload, because the rewritten url comes
                    // back here already ending in the ID. The first page, ".../upgrades.php?app=1",
                    // has an "=" and so becomes ".../upgrades.php?app=1&userId=" followed by the ID.
                    if ( !url.endsWith("userId=" + LoginActivity.userID) )
                        view.loadUrl(url + (url.contains("=") ? "&userId=" : "?userId=") + LoginActivity.userID);
                }
                
                // The block above runs whether or not a rewritten load was issued. If
                // LoginActivity.userID is null, the appended text reads "userId=null", which the
                // endsWith test matches on the next pass, so the loop still stops.
                super.onPageStarted(view,url,favicon);

            }
        });   
        
        // Only JavaScript is switched on here. Storage, caching and the wide view layout used by
        // the other screens stay at their defaults.
        web.getSettings().setJavaScriptEnabled(true);
        
        // The first page goes straight to loadUrl; onPageStarted then rewrites it to carry the
        // user ID.
        web.loadUrl("https://account.gamenet.example/upgrades.php?app=1");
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
                // Whether the home button opens or closes the drawer depends on the drawer list's
                // current state.
                if (navDraw.isDrawerOpen(navList)){
                    navDraw.closeDrawer(navList);
                } else {
                    navDraw.openDrawer(navList);
                }
                break;
        }
        // super's result is returned, including for the home button.
        return super.onOptionsItemSelected(item);
    }
}
