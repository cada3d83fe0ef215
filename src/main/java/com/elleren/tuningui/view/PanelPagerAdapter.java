package com.elleren.tuningui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;

import com.elleren.tuningui.curve.ActionPanel;
import com.elleren.tuningui.item.TuningItem;
import com.elleren.widget.pagerindicator.PageIndicatorListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager adapter over a list of TuningItem panels. It remembers each position's fragment tag so
 * fragments can be found or removed from the FragmentManager later.
 */
public class PanelPagerAdapter extends FragmentPagerAdapter implements PageIndicatorListener {

    private static final String TAG =PanelPagerAdapter.class.getName();
    private final FragmentManager fragmentManager;
    private List<TuningItem> panels;
    private final Map<Integer,String> tagsByPosition;
    private ViewPager.OnPageChangeListener listener;
    private Fragment primaryFragment;

    public PanelPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        this.tagsByPosition =new HashMap<Integer, String>();
    }

    /**
     * The panels argument must not be null, because its size is logged first. Each old fragment is
     * removed in its own committed transaction.
     */
    public final void setPanels2(List<TuningItem> panels) {
        Log.d(TAG,"setPanels() called with "+panels.size()+" panels");
        //remove existing fragments from fragment manager
        for(int i=0;i<getCount();i++)
        {
            //Lookup the fragment using the stored tags by position
            Fragment fragmentToRemove =fragmentManager.findFragmentByTag(tagsByPosition.get(i));
            //if the fragment was found, remove it

            if(fragmentToRemove!=null)
            {
                FragmentTransaction ft=fragmentManager.beginTransaction();
                ft.remove(fragmentToRemove).commit();
            }
        }
        // Runs the removals now, so the new page at a position does not find the old fragment
        // under the same tag.
        fragmentManager.executePendingTransactions();
        // Assigned only after the loop, because getCount() reads panels, so the loop walks the old
        // page count.
        this.panels = panels;
        //update the stored fragment map to reflect the removed fragements
        tagsByPosition.clear();
        //Update the ViewPgers content
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged()
    {
        Log.d(TAG,"notifyDataSetChanged()");
        super.notifyDataSetChanged();
    }

    public final void setListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Before the first setPanels2 call the adapter reports zero pages.
        return (panels!=null) ? panels.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG,"getItem() position: "+position);
        ActionPanel result=panels.get(position).createWidget();
        Log.d(TAG,"...panel "+ panels.get(position).toString() );
        return result;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d(TAG,"instantiateItem() position: "+position);
        Object result = super.instantiateItem(container, position);
        if (result instanceof Fragment) {
            /*
                Fragment already created - save the fragment into the map so we can find/remove it later if needed
                by storing the fragment tag.
             */
            String tag =((Fragment)result).getTag();
            Log.d(TAG,"... tag is: "+tag+" " +result.toString());
            // The tag is recorded for every position instantiated, including fragments the manager
            // restored rather than created.
            tagsByPosition.put(position,tag);

            // Page 0's fragment is cached only while a listener is set.
            if (position == 0 && listener!=null) {
                /*
                    remember the first page's fragment and notify the listener
                */
                primaryFragment = (Fragment) result;
                listener.onPageSelected(0);
            }
        }
        return result;
    }

    @Override
    public int getItemPosition(Object object) {
        Log.d(TAG, "getItemPosition(), always returning POSITION_NONE ");
        String tag =((Fragment)object).getTag();
        Log.d(TAG,"... tag is: "+tag+" " +object.toString());
        // Every page is reported as gone, so notifyDataSetChanged rebuilds all pages. setPanels2
        // relies on this after swapping the list.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "temptitle";
    }

    @Override
    public final Drawable getPanelIcon(int position, Context i) {
        // The position must be within the current panels list.
        return panels.get(position).createIcon(i);
    }

    public final Fragment getFragment(int page) {

        // Page 0 comes from the cache. Any other request clears the cache, so a later page 0
        // lookup goes through the tag map. Positions never instantiated give null.
        if (page == 0 && primaryFragment != null) {
            return primaryFragment;
        } else {
            primaryFragment = null;
            String tagZ = tagsByPosition.get(page);
            return (tagZ == null) ? null : fragmentManager.findFragmentByTag(tagZ);
        }
    }
}
