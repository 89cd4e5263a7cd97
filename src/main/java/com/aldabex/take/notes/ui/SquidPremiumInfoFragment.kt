package com.aldabex.take.notes.ui

import android.animation.LayoutTransition
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.databinding.SquidPremiumInfoBinding
import app.databinding.SubscriptionPagerBinding
import com.aldabex.take.notes.R
import com.aldabex.take.notes.ui.utils.StateSaver
import com.aldabex.take.notes.ui.utils.getFragmentArgs
import com.aldabex.take.notes.ui.utils.viewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.onEach

class SquidPremiumInfoFragment : BaseFragment(), StateSaver {
    private class SubscriptionPagerAdapter(
        private val pages: Array<SubscriptionPage>,
        private val resourceMapper: SubscriptionPageTexts
    ) : PagerAdapter() {

        override fun getCount(): Int {
            return pages.size
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            // Identity check is enough because instantiateItem returns the inflated root view
            // itself as the page key.
            return view === any
        }

        /**
         * Inflating with attachToParent true adds the page to the pager here, so destroyItem must
         * remove that same view, and the returned root doubles as the key.
         */
        override fun instantiateItem(parent: ViewGroup, position: Int): Any {
            /* Inflate the layout for the subscription page and add it
             * to the parent container. Set its properties on the way. */
            val binding: SubscriptionPagerBinding = SubscriptionPagerBinding.inflate(
                /* inflater = */ LayoutInflater.from(parent.context),
                /* parent = */ parent,
                /* attachToParent = */ true
            )
            binding.viewModel = resourceMapper
            binding.page = pages[position]
            // CHANGING is off by default in LayoutTransition; enabling it animates size changes
            // inside the page, not only added or removed children.
            binding.container.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
            return binding.root
        }

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            /* Remove the inflated view from the parent container. */
            collection.removeView(view as View)
        }

    }

    private class Args(val autoAdvance: Boolean) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            // The flag is written as an int, 1 or 0; createFromParcel reads any nonzero value as
            // true, so both sides must keep this format.
            out.writeInt(if (autoAdvance) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Args> = ArgsCreator()
        }

        private class ArgsCreator : Parcelable.Creator<Args> {
            override fun createFromParcel(parcel: Parcel): Args = Args(parcel.readInt() != 0)

            override fun newArray(size: Int): Array<Args?> = arrayOfNulls(size)
        }
    }

    companion object {
        fun newInstance(autoAdvance: Boolean): SquidPremiumInfoFragment {
            /* Construct arguments parcelable. */
            val instanceStateArgs = Args(autoAdvance)

            /* Construct the fragment and add the parcelable to it. */
            val fragment = SquidPremiumInfoFragment::class.java.newInstance()
            val args = Bundle()
            // This key holds the arguments that saveState later returns as Args.
            args.putParcelable("FRAGMENT_ARGS", instanceStateArgs)
            fragment.arguments = args
            return fragment
        }

        private fun onCloseClicked(viewModel: SquidPremiumInfoFragment, view: View) {
            /* Close the fragment by finishing its container activity. */
            viewModel.requireActivity().finish()
        }

        private fun onNextClicked(
            viewModel: SquidPremiumInfoFragment,
            autoAdvanceJob: Job?,
            imageView: View
        ) {
            /* Prevent auto advance, since the user interacted with the UI. */
            viewModel.stopAutoAdvance(autoAdvanceJob)

            /* Go to the next page. */
            viewModel.goToNextPage()
        }

        private fun onPreviousClicked(
            viewModel: SquidPremiumInfoFragment,
            autoAdvanceJob: Job?,
            imageView: View
        ) {
            /* Prevent auto advance, since the user interacted with the UI. */
            viewModel.stopAutoAdvance(autoAdvanceJob)

            /* Go to the previous page. */
            viewModel.goToPreviousPage()
        }
    }

    private val viewModel: SquidPremiumInfoViewModel by viewModel {
        /* Get the view model for the squid premium
         * info. The view model keeps track of the
         * UI state of the fragment. */
        SquidPremiumInfoViewModel()
    }
    private lateinit var binding: SquidPremiumInfoBinding
    private fun goToNextPage() {
        val featurePager = binding.featurePager
        featurePager.setCurrentItem(
            featurePager.currentItem.plus(1),
            true
        )
    }

    private fun goToPreviousPage() {
        val featurePager = binding.featurePager
        featurePager.setCurrentItem(
            featurePager.currentItem.minus(1),
            true
        )
    }

    /**
     * Sets the flag in the view model and cancels the running job; a null job leaves only the flag
     * set.
     */
    private fun stopAutoAdvance(autoAdvanceJob: Job?) {
        /* Prevent future auto advances. */
        viewModel.isReady = true

        /* Cancel scheduled auto advance job. */
        autoAdvanceJob?.cancel("User interaction stops auto advance")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached here; the returned root is added to the container by the fragment
        // machinery.
        binding = SquidPremiumInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /* Set view model. */
        binding.viewModel = viewModel

        /* Pass the fragment argument to the layout. */
        binding.showFeature = (saveState() as Args).autoAdvance

        /* Bind the view model to the view. */
        binding.executePendingBindings()
        binding.featureContainer.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        /* Close on first icon click. */
        binding.featureIconOne.setOnClickListener {
            onCloseClicked(
                viewModel = this,
                view = it
            )
        }

        /* Auto advance to next page on a fixed interval,
         * unless the view model has it stopped. */
        val autoAdvanceJob = if (!viewModel.isReady) {
            // Bound to the view lifecycle, so the job pauses below STARTED and ends when the view
            // is destroyed.
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                // Emits one value per page, each delayed 5 seconds, so with 3 pages the pager
                // advances at about 5, 10 and 15 seconds and then the job ends.
                val intervalCounts = (1..SubscriptionPage.values().size).asFlow()
                intervalCounts.onEach {
                    delay(5_000L)
                }.collect {
                    goToNextPage()
                }
            }
        } else {
            /* Auto advance is not needed. */
            null
        }

        /* Configure feature pager and update view model when
         * user gestures change the active page. */
        with(binding.featurePager) {
            val resourceMapper = SubscriptionPageTexts(requireContext())
            adapter = SubscriptionPagerAdapter(
                pages = viewModel.pages,
                resourceMapper = resourceMapper
            )
            addOnPageChangeListener(
                object : ViewPager.SimpleOnPageChangeListener() {
                    override fun onPageSelected(position: Int) {
                        // Keeps the view model page index in step with every page change, whether
                        // from gestures, buttons or the timer.
                        viewModel.pageIndex.set(position)
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                        // Only a user drag stops auto advance; programmatic setCurrentItem calls
                        // from the timer scroll without dragging, so they do not cancel their own
                        // job.
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            /* Stop auto advance on drag. */
                            stopAutoAdvance(autoAdvanceJob)
                        }
                    }
                }
            )
        }

        /* Go to next feature slide on second icon click. */
        binding.featureIconTwo.setOnClickListener {
            onNextClicked(
                viewModel = this,
                autoAdvanceJob = autoAdvanceJob,
                imageView = it
            )
        }

        /* Go to previous feature slide on third icon click. */
        binding.featureIconThree.setOnClickListener {
            onPreviousClicked(
                viewModel = this,
                autoAdvanceJob = autoAdvanceJob,
                imageView = it
            )
        }

        /* Bind indicator to feature pager. */
        binding.featureIndicator.setViewPager(binding.featurePager)
    }

    override fun onResume() {
        super.onResume()

        /* Get active shared preferences. */
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())

        /* Update new flag, since user has seen this info. */
        preferences.edit().putBoolean(
            /* key = */ getString(R.string.pref_key_has_seen_squid_premium_info),
            /* value = */ true
        ).apply()
    }

    override fun saveState(): Parcelable = getFragmentArgs()
}
