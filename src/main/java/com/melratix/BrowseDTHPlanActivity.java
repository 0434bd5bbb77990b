/*
 * Shows DTH plans in four swipeable tabs: monthly, 3-month, 6-month and annual. The title is built
 * from the "plan" extra. The ViewPager gets its pages from BrowseAdapter, and the TabLayout takes
 * its labels from the same adapter. Each page fragment receives the "operator" extra in its
 * arguments.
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
import com.melratix.fragment.AnualFragment;
import com.melratix.fragment.MnthFragmnet;
import com.melratix.fragment.SMnthFragment;
import com.melratix.fragment.TMnthFragment;
import com.melratix.utils.Pref;

public class BrowseDTHPlanActivity extends AppCompatActivity{
    private Toolbar toolbar;
    private TabLayout tab;
    private Pref pref;
    private BrowseAdapter adapter;
    private ViewPager browsePager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(this);
        setContentView(R.layout.activity_browse_dthplan);
        toolbar = (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A plan extra of "DTH" gives the title "DTH Plans".
        getSupportActionBar().setTitle(getIntent().getStringExtra("plan") + " Plans");
        adapter = new BrowseAdapter(getSupportFragmentManager());
        browsePager = (ViewPager)findViewById(R.id.plan_pager);
        browsePager.setAdapter(adapter);
        tab = (TabLayout)findViewById(R.id.tab);
        // setupWithViewPager makes one tab per page and labels it with getPageTitle, so the type
        // array drives both the tab count and the captions.
        tab.setupWithViewPager(browsePager);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Maps tab positions to plan fragments; type lists the tab titles in the same order as the
     * switch cases.
     */
    public class BrowseAdapter extends CacheFragmentStatePagerAdapter {
        String type[] = {"Monthly Pack", "3 Month Packs", "6 Month Packs", "Annual Packs"};
        public BrowseAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        protected Fragment createItem(int position) {
          Fragment frag = null;
            // A fresh Bundle is made on each call, so no two fragments share an arguments object.
            Bundle b = new Bundle();
            b.putString("operator",getIntent().getStringExtra("operator"));
            // Positions 0 to 3 match the four type entries; getCount keeps the pager from asking
            // for any other, which would return null.
            switch (position){
                case 0:
                    frag = new MnthFragmnet();
                    frag.setArguments(b);
                    break;
                case 1:
                    frag = new TMnthFragment();
                    frag.setArguments(b);
                    break;
                case 2:
                    frag = new SMnthFragment();
                    frag.setArguments(b);
                    break;
                case 3:
                    frag = new AnualFragment();
                    frag.setArguments(b);
                    break;
            }
            return frag;
        }

        @Override
        public int getCount() {
            return type.length;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return type[position].toString();
        }
    }
}
