/*
 * Main menu shown once a login is saved: each header button opens its screen through a small
 * private helper, and the logout button clears the saved login before returning to LoginActivity.
 * After wiring the buttons, onCreate may hand off to UpgradesActivity when started with the
 * doUpgradesRedirect extra. It also asks Utils.incrementOpens whether to open
 * VipPromotionActivity, unless the fromUpgradesAd extra marks this launch.
 */
package com.obveren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.obveren.R;
import com.obveren.Utils;

public class MainActivity extends SherlockActivity {
  /**
   * The activity itself, held so the anonymous click listeners below can pass it wherever a
   * Context is needed.
   */
  private final Context context = this;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    this.getSupportActionBar().setTitle(R.string.main_activity_title);

    /* Set the listener for the stats button */
    final Button buttonStats = (Button)findViewById(R.id.buttonMainStatsHeader);
    buttonStats.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        viewStats();
      }
    });

    /* Set the listener for the servers button */
    final Button buttonServers = (Button)findViewById(R.id.buttonMainServersHeader);
    buttonServers.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        viewServers();
      }
    });

    /* Set the clisterner for the leaderboards button */
    final Button buttonLeaderboards = (Button)findViewById(R.id.buttonMainLeaderboardsHeader);
    buttonLeaderboards.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        viewLeaderboards();
      }
    });

    /* Set the clisterner for the upgrades button */
    final Button buttonUpgrades = (Button)findViewById(R.id.buttonMainUpgradesHeader);
    buttonUpgrades.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        viewUpgrades();
      }
    });

    /* Set the clisterner for the settings button */
    final Button buttonSettings = (Button)findViewById(R.id.buttonMainSettingsHeader);
    buttonSettings.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        viewSettings();
      }
    });

    final Button buttonAbout = (Button)findViewById(R.id.buttonMainAboutHeader);
    buttonAbout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        viewAbout();
      }
    });

    final Button buttonLogout = (Button)findViewById(R.id.buttonMainLogoutHeader);
    buttonLogout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The saved login is cleared first, because LoginActivity's onCreate sends the user
        // straight back here whenever Utils.getLogin reports a login.
        Utils.loggedOut(context);
        final Intent login = new Intent(context, LoginActivity.class);
        // If a LoginActivity is already in the task, CLEAR_TOP removes the activities above it
        // instead of stacking a new copy on top.
        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(login);
        finish();
      }
    });

    // finish() only schedules closing and the rest of onCreate still runs, so the open count below
    // is still incremented on this path.
    if (getIntent().getBooleanExtra("doUpgradesRedirect", false)) {
      viewUpgrades();
      finish();
    }

    final Boolean showUpgradesAd = Utils.incrementOpens(context);
    // A launch flagged fromUpgradesAd never opens the promotion, even when incrementOpens returns
    // true; otherwise a true result starts it and finish() leaves it as the visible screen.
    if (!getIntent().getBooleanExtra("fromUpgradesAd", false)) {
      if (showUpgradesAd) {
        final Intent vipPromotion = new Intent(context, VipPromotionActivity.class);
        startActivity(vipPromotion);
        finish();
      }
    }
  }

  /**
   * Each view helper starts its screen on top of this one without finishing it, so pressing back
   * returns to the menu.
   */
  private void viewStats() {
    final Intent statistics = new Intent(context, StatisticsActivity.class);
    startActivity(statistics);
  }

  private void viewServers() {
    final Intent servers = new Intent(context, ServersActivity.class);
    startActivity(servers);
  }

  private void viewLeaderboards() {
    final Intent leaderboards = new Intent(context, LeaderboardsActivity.class);
    startActivity(leaderboards);
  }

  private void viewUpgrades() {
    final Intent upgrades = new Intent(context, UpgradesActivity.class);
    startActivity(upgrades);
  }

  private void viewSettings() {
    final Intent settings = new Intent(context, SettingsActivity.class);
    startActivity(settings);
  }

  private void viewAbout() {
    final Intent help = new Intent(context, HelpActivity.class);
    startActivity(help);
  }
}
