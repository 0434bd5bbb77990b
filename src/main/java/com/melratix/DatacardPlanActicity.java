/*
 * Shows plans in two swipeable tabs labelled "3G/4G Data" and "2G Data". onCreate sets the toolbar
 * title from the "plan" intent extra, attaches a BrowseAdapter to the ViewPager and links the
 * TabLayout to that pager. The adapter builds each tab's fragment when asked, passing on the
 * "operator" and "circle" intent extras as its arguments.
 */
package com.melratix;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.melratix.adapter.CacheFragmentStatePagerAdapter;
import com.melratix.fragment.TGFGFragment;
import com.melratix.fragment.TGFragment;
import com.melratix.utils.Pref;

public class DatacardPlanActicity extends AppCompatActivity {
    private Toolbar toolbar;
    private Pref pref;
    private ViewPager browsePager;
    private BrowseAdapter adapter;
    private TabLayout tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(this);
        setContentView(R.layout.activity_datacard_plan_acticity);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // If the "plan" extra is absent, string concatenation yields the title "null Plans".
        getSupportActionBar().setTitle(getIntent().getStringExtra("plan") + " Plans");

        adapter = new BrowseAdapter(getSupportFragmentManager());
        browsePager = (ViewPager) findViewById(R.id.plan_pager);
        browsePager.setAdapter(adapter);
        tab = (TabLayout) findViewById(R.id.tab);
        // This runs after setAdapter, so the tabs are created from the adapter's getCount and
        // getPageTitle.
        tab.setupWithViewPager(browsePager);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow behaves exactly like the system back button.
                onBackPressed();
            }
        });


    }

    public class BrowseAdapter extends CacheFragmentStatePagerAdapter {
        String[] type = {"3G/4G Data", "2G Data"};

        public BrowseAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each call builds a fresh Bundle, so the two fragments never share an argument object;
         * position 0 gives TGFGFragment, position 1 gives TGFragment.
         */
        @Override
        protected Fragment createItem(int position) {
            final Fragment fragment;
            Bundle bundle = new Bundle();
            bundle.putString("operator", getIntent().getStringExtra("operator"));
            bundle.putString("circle", getIntent().getStringExtra("circle"));
            switch (position) {
                case 0:
                    fragment = new TGFGFragment();
                    fragment.setArguments(bundle);
                    break;
                case 1:
                    fragment = new TGFragment();
                    fragment.setArguments(bundle);
                    break;
                default:
                    // Unreachable while getCount returns 2.
                    fragment = null;
            }


            return fragment;
        }

        @Override
        public int getCount() {
            // The count follows the title array, so adding a title without a matching case in
            // createItem would produce a null fragment.
            return type.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return type[position].toString();
        }
    }
}
