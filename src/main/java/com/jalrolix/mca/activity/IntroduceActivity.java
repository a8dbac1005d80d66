/*
 * Shows a three-page introduction pager in fullscreen and asks for contacts and phone-call
 * permissions as soon as it is created. A page-change listener lights the indicator dot for the
 * current page and reveals the finish image only on the last page. Tapping that image runs
 * start(). On first run, start() stores that the guide has been seen, raises the static skip flag,
 * returns RESULT_CODE_OK and closes. On later runs it only closes, and the hidden text button
 * carries the skip label instead.
 */
package com.jalrolix.mca.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mca.R;
import com.jalrolix.mca.adapter.IntroduceAdapter;
import com.jalrolix.mca.utils.Constants;
import com.jalrolix.mca.utils.Utils;

public class IntroduceActivity extends AppCompatActivity {

    private ViewPager mViewPager;
    private ImageView imvDot1, imvDot2, imvDot3;
    private TextView btnStart;
    private ImageView btnSkip;
    private IntroduceAdapter mAdapter;
    private SharedPreferences sharedPref;
    /**
     * Static, so the value outlives this activity and is visible to any class through
     * isSkipIntro(). In this file only start() sets it, and only to true.
     */
    private static boolean isSkipIntro;
    /**
     * Request code passed to every requestPermissions call here and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_introduction);
        // Runs after setContentView so that android.R.id.content exists for the Snackbar shown
        // when a rationale is due.
        checkPermisson();
        initView();
        setupViewPager();
        // Assigned before the click listener is attached, because start() reads sharedPref.
        sharedPref = getSharedPreferences(getResources().getString(R.string.preference_name),Context.MODE_PRIVATE);
        // The default true means a missing key counts as "guide not yet shown". Once start() has
        // stored false, the text button shows the skip string on later launches.
        if (!sharedPref.getBoolean("is_show_guide", true)){
            btnStart.setText(getResources().getString(R.string.btn_skip));
        }
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });
    }

    private void initView(){
        btnStart = (TextView) findViewById(R.id.btnSkipThird);
        imvDot1  = (ImageView) findViewById(R.id.imvDot1);
        imvDot2  = (ImageView) findViewById(R.id.imvDot2);
        imvDot3  = (ImageView) findViewById(R.id.imvDot3);
        btnSkip = (ImageView) findViewById(R.id.btnSkipFirst);
        mViewPager = (ViewPager) findViewById(R.id.pagerIntroduce);

    }
    private void setupViewPager() {
        mAdapter = new IntroduceAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Index 2 is the third and last page, and only there does the finish image become
                // visible. btnStart is hidden on every page.
                if (position == 2) {
                    btnStart.setVisibility(View.INVISIBLE);
                    btnSkip.setVisibility(View.VISIBLE);
                } else {
                    btnStart.setVisibility(View.INVISIBLE);
                    btnSkip.setVisibility(View.INVISIBLE);
                }

                // Each dot is white only when its index matches the page. For example, position 1
                // gives grey, white, grey.
                imvDot1.setImageResource(position == 0 ? R.drawable.ic_circle_white : R.drawable.ic_circle);
                imvDot2.setImageResource(position == 1 ? R.drawable.ic_circle_white : R.drawable.ic_circle);
                imvDot3.setImageResource(position == 2 ? R.drawable.ic_circle_white : R.drawable.ic_circle);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void start(){
       // First-run path. The flag is still at its default true because start() has never stored
       // false.
       if (sharedPref.getBoolean("is_show_guide", true)){
           // Persisting false sends every later call down the plain finish() branch.
           Utils.isShowGuild(sharedPref,false);
           setSkipIntro(true);
           // The result is set only on first run. Later closes leave whatever result the activity
           // already had.
           setResult(Constants.RESULT_CODE_OK,new Intent());
           finish();
       } else finish();
    }
    /**
     * Moves one page forward with smooth scrolling. From page 0, getItem(1) returns 0 + 1, so the
     * pager goes to page 1.
     */
    public void skipPage(){
        mViewPager.setCurrentItem(getItem(1), true);
    }

    private int getItem(int i) {
        return mViewPager.getCurrentItem() + i;
    }

    public static boolean isSkipIntro() {
        return isSkipIntro;
    }

    public static void setSkipIntro(boolean skipIntro) {
        isSkipIntro = skipIntro;
    }

    private void checkPermisson(){

        int permisson1 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS);
        int permisson2 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_CONTACTS);
        int permisson3 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum of the three checks is
        // nonzero whenever at least one is denied.
        if ((permisson1 + permisson2 + permisson3) != PackageManager.PERMISSION_GRANTED) {
            // When no rationale is due for any of the three, the request goes out at once.
            // Otherwise an indefinite Snackbar explains the need, and its OK action sends the same
            // request.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE}, REQUEST_PERMISSIONS);
            } else {
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.permisson_explain), Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(IntroduceActivity.this,
                                        new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                                                Manifest.permission.CALL_PHONE}, REQUEST_PERMISSIONS);
                            }
                        }).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSIONS:

                // Results arrive in the order of the requested array: read contacts, write
                // contacts, call phone.
                if (grantResults.length > 0) {
                    int permisson1 = grantResults[0];
                    int permisson2 = grantResults[1];
                    int permisson3 = grantResults[2];
                }
                break;

        }
    }

}
