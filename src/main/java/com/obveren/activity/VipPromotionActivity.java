/*
 * Shows a promotion screen with a Glide-loaded image and one of seven randomly chosen splash
 * strings, then hands control back to MainActivity. Tapping the image or the accept button asks
 * for an upgrade redirect, while decline does not; every path marks the launch as coming from the
 * ad and closes this screen.
 */
package com.obveren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.bumptech.glide.Glide;
import com.obveren.R;

import java.util.Random;

public class VipPromotionActivity extends SherlockActivity {

    /**
     * Holds this activity so the anonymous click listeners and Glide use the activity, not the
     * listener, as their context.
     */
    private final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_promotion_activity);
        getSupportActionBar().setTitle(R.string.vip_promotion_activity_title);

        // Get image view
        final ImageView imgPromo = (ImageView) findViewById(R.id.vip_promotion_activity_image_view);
        // Tapping the image behaves exactly like the accept button.
        imgPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewMain(true);
            }
        });
        Glide
                .with(context)
                .load(R.drawable.vip_ad)
                .into(imgPromo)
        ;

        // Get a random splash text
        Integer splashIndex = new Random().nextInt(7);
        final TextView textSplash = (TextView) findViewById(R.id.vip_promotion_activity_text_view);
        // nextInt(7) yields 0 to 6, so strings vip_promotion_activity_splash_0 through _6 must
        // exist under package com.obveren; a missing name makes getIdentifier return 0 and
        // getString throw.
        textSplash.setText(getString(getResources().getIdentifier("vip_promotion_activity_splash_" + splashIndex, "string", "com.obveren")));

        // Get accept button
        final Button btnAccept = (Button) findViewById(R.id.vip_promotion_activity_button_accept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewMain(true);
            }
        });


        // Get decline button
        final Button btnDecline = (Button) findViewById(R.id.vip_promotion_activity_button_decline);
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Goes through the no-argument overload, which passes false, so MainActivity gets
               // no upgrade redirect flag.
               viewMain();
            }
        });

    }

    private void viewMain() {
        viewMain(false);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP drops activities stacked above an existing MainActivity, and
     * finish() afterward removes this screen so back does not return to the ad.
     */
    private void viewMain(Boolean upgrade) {
        Intent main = new Intent(context, MainActivity.class);
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (upgrade)
        {
            main.putExtra("doUpgradesRedirect", true);
        }
        main.putExtra("fromUpgradesAd", true);
        startActivity(main);
        finish();
    }
}
