/*
 * Shows mobile recharge plans in nine swipeable tabs, from best offers to FRC, under a title built
 * from the "plan" extra. BrowseAdapter supplies one fragment per tab, and the TabLayout reads the
 * adapter's titles, so one type array drives the tab count and the labels. Each fragment receives
 * the operator, circle and mob extras copied from this screen's intent. The plan data itself is
 * loaded by the fragments, not by this activity.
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
import com.melratix.fragment.BestOfferFragment;
import com.melratix.fragment.COMOFragment;
import com.melratix.fragment.FRCFragment;
import com.melratix.fragment.FTTFragment;
import com.melratix.fragment.OTRFragment;
import com.melratix.fragment.RMGFragment;
import com.melratix.fragment.SMSFragment;
import com.melratix.fragment.TGFGFragment;
import com.melratix.fragment.TUPFragment;
import com.melratix.utils.Pref;

public class BrowsePlanActivity extends AppCompatActivity{
    private Toolbar toolbar;
    private TabLayout tab;
    private Pref pref;
    private BrowseAdapter adapter;
    private ViewPager browsePager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(this);
        setContentView(R.layout.activity_browse_plan);
        toolbar = (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A plan extra of "Prepaid" gives the title "Prepaid Plans".
        getSupportActionBar().setTitle(getIntent().getStringExtra("plan") + " Plans");
        adapter = new BrowseAdapter(getSupportFragmentManager());
        browsePager = (ViewPager)findViewById(R.id.plan_pager);
        browsePager.setAdapter(adapter);
        tab = (TabLayout)findViewById(R.id.tab);
        // Tabs are created from the adapter after it is set on the pager, one per page, labelled
        // by getPageTitle.
        tab.setupWithViewPager(browsePager);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The switch cases must stay in step with type: position 4, for example, is titled "Rate
     * Cutter" and gets OTRFragment, and position 8 is "FRC" with FRCFragment.
     */
    public class BrowseAdapter extends CacheFragmentStatePagerAdapter {
        String type[] = {"Best Offer", "Full Talktime", "Top Up", "3G/4G", "Rate Cutter", "SMS Packs", "Roaming", "COMO Offer", "FRC"};

        public BrowseAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        protected Fragment createItem(int position) {
            Fragment frag = null;
            // A new Bundle per page carries the three intent extras the plan fragments read:
            // operator, circle and mob.
            Bundle b = new Bundle();
            b.putString("operator",getIntent().getStringExtra("operator"));
            b.putString("circle",getIntent().getStringExtra("circle"));
            b.putString("mob",getIntent().getStringExtra("mob"));
            // getCount returns 9, so the pager only asks for positions 0 to 8; any other position
            // would fall through and return null.
            switch (position){
                case 0:
                    frag = new BestOfferFragment();
                    frag.setArguments(b);
                    break;
                case 1:
                    frag = new FTTFragment();
                    frag.setArguments(b);
                    break;
                case 2:
                    frag = new TUPFragment();
                    frag.setArguments(b);
                    break;
                case 3:
                    frag = new TGFGFragment();
                    frag.setArguments(b);
                    break;
                case 4:
                    frag = new OTRFragment();
                    frag.setArguments(b);
                    break;
                case 5:
                    frag = new SMSFragment();
                    frag.setArguments(b);
                    break;
                case 6:
                    frag = new RMGFragment();
                    frag.setArguments(b);
                    break;
                case 7:
                    frag = new COMOFragment();
                    frag.setArguments(b);
                    break;
                case 8:
                    frag = new FRCFragment();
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
            // The title comes from the same index as the page, so reordering type without
            // reordering the cases would mislabel tabs.
            return type[position].toString();
        }
    }

}
