/*
 * Supplies the pages for MainActivity's tab pager and creates a new fragment each time the pager
 * asks for a position. FragmentStatePagerAdapter does not keep off-screen pages as live fragments;
 * it keeps only their saved state.
 */
package dk.quadero.vehicleinformationnorway;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import dk.quadero.vehicleinformationnorway.Bilinfo.BilInfoWebCarInfo_Fragment;
import dk.quadero.vehicleinformationnorway.Bilinfo.Heftelser_Fragment;
import dk.quadero.vehicleinformationnorway.Bilinfo.Oplysninger_Fragment;

// Sider til fanerne i MainActivity: Kjøretøy, Heftelser, Info
public class PagerAdapter extends FragmentStatePagerAdapter {

    private final int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new Oplysninger_Fragment();
            case 1:
                return new Heftelser_Fragment();
            // Every position from 2 upward yields the info page, including positions past
            // mNumOfTabs.
            default:
                return new BilInfoWebCarInfo_Fragment();
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
