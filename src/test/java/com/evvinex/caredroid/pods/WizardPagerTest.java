/*
 * Tests the wizard model and its pager adapter. The model has a two-page root list: a required
 * Name page, and a Delivery branch whose "mail" choice adds an Address page. The first test picks
 * the branch by writing the page's data bundle. It checks that the listener hears a tree change
 * before the data change, that the sequence grows to three, and that the data survives save and
 * load into a fresh model. The second test checks how setCutOffPage limits the pager's page count
 * and where the review fragment appears.
 */
package com.evvinex.caredroid.pods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.pods.wizardpager.model.AbstractWizardModel;
import com.evvinex.caredroid.pods.wizardpager.model.BranchPage;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.model.PageList;
import com.evvinex.caredroid.pods.wizardpager.model.ReviewItem;
import com.evvinex.caredroid.pods.wizardpager.ui.TextFragment;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The wizard's model (pages, branches, saved data) and its pager's cut off.
 */
@RunWith(AppTestRunner.class)
public class WizardPagerTest {

    /**
     * Every page in the test model shares this URI.
     */
    private static final Uri URI = Uri.parse("careapp://module/order");

    static class NamePage extends Page {
        NamePage(final ModelCallbacks callbacks, final String title) {
            // The title fills both of the last two arguments. The tests find pages by their
            // titles, so the key equals the title.
            super(URI, callbacks, title, title);
        }

        @Override
        public Fragment createFragment() {
            return TextFragment.create(getKey());
        }

        @Override
        public void getReviewItems(final ArrayList<ReviewItem> dest) {
            // One review row: the title, the text stored under SIMPLE_DATA_KEY (null if none was
            // stored), and the key.
            dest.add(new ReviewItem(mTitle, mData.getString(SIMPLE_DATA_KEY), getKey()));
        }

        @Override
        public boolean isCompleted() {
            // Complete only once non-empty text is stored.
            return !TextUtils.isEmpty(mData.getString(SIMPLE_DATA_KEY));
        }
    }

    static class Model extends AbstractWizardModel {
        Model() {
            super(RuntimeEnvironment.application, URI);
        }

        @Override
        protected PageList onNewRootPageList() {
            final BranchPage delivery = new BranchPage(URI, this, "Delivery", "Delivery") {
                @Override
                public Fragment createFragment() {
                    return TextFragment.create(getKey());
                }

                @Override
                public void getReviewItems(final ArrayList<ReviewItem> dest) {
                }
            };
            // The test later finds this page as mail:Address, the choice joined to the page's own
            // key.
            delivery.addBranch("mail", new NamePage(this, "Address"));
            // Only two pages sit at the root. Address joins the sequence only after the branch is
            // set to mail.
            return new PageList(new NamePage(this, "Name").setRequired(true), delivery);
        }
    }

    @Test
    public void branchChoiceChangesTheSequenceAndDataSurvivesSaveAndLoad() throws Exception {
        final Model model = new Model();
        final List<String> events = new ArrayList<>();
        model.registerListener(new ModelCallbacks() {
            @Override
            public void onPageDataChanged(final Page page) {
                events.add("data:" + page.getKey());
            }

            @Override
            public void onPageTreeChanged() {
                events.add("tree");
            }
        });
        assertEquals(2, model.getCurrentPageSequence().size());
        final Page delivery = model.findByKey("Delivery");
        delivery.getData().putString(Page.SIMPLE_DATA_KEY, "mail");
        // notifyDataChanged is called explicitly after the bundle is written. The listener then
        // hears the tree change first, because the choice alters the sequence, and the data change
        // second.
        delivery.notifyDataChanged();
        assertEquals("[tree, data:Delivery]", events.toString());
        assertEquals("mail:Address", model.getCurrentPageSequence().get(2).getKey());

        model.findByKey("mail:Address").getData().putString(Page.SIMPLE_DATA_KEY, "1 Main St");
        // The saved bundle carries the pages' data, branch choice included. Loading it into a new
        // Model gives a three-page sequence again.
        final Bundle saved = model.save();
        final Model restored = new Model();
        restored.load(saved);
        assertEquals(3, restored.getCurrentPageSequence().size());
        assertEquals("1 Main St", restored.findByKey("mail:Address").getData().getString(Page.SIMPLE_DATA_KEY));
        // Name is required and was never given text, so its next button stays disabled.
        assertFalse(restored.findByKey("Name").isNextButtonEnabled());
    }

    @Test
    public void pagerStopsAtTheCutOffPageThenShowsTheReview() throws Exception {
        final Model model = new Model();
        final Fragment review = new Fragment();
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final WizardPagerAdapter adapter = new WizardPagerAdapter(activity.getSupportFragmentManager(), new WizardPagerAdapter.PagerAdapterCallbacks() {
            @Override
            public List<Page> getCurrentPageSequence() {
                return model.getCurrentPageSequence();
            }

            @Override
            public Fragment getReviewFragment() {
                return review;
            }

            @Override
            public void onPageChanged(final Fragment previousFragment, final Fragment currentFragment) {
            }
        });
        // With no branch chosen the sequence has two pages. A cut-off of 0 leaves one page, while
        // a cut-off of 3 gives both pages plus the review fragment at index 2.
        adapter.setCutOffPage(0);
        assertEquals(1, adapter.getCount());
        adapter.setCutOffPage(model.getCurrentPageSequence().size() + 1);
        assertEquals(3, adapter.getCount());
        // Page fragments come from each page's createFragment, while the review slot returns the
        // callback's fragment object itself.
        assertTrue(adapter.getItem(0) instanceof TextFragment);
        assertEquals(review, adapter.getItem(2));
    }
}
