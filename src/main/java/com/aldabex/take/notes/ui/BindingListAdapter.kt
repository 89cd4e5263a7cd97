/*
 * Feeds ExportViewModel items to a RecyclerView, and ListAdapter diffs successive lists with
 * BindingDiffCallback. Each holder inflates one ExportDetailsItemBinding tied to the given
 * lifecycle owner. On every bind, that binding gets the view model at its position.
 */
package com.aldabex.take.notes.ui

import adapter.BindingDiffCallback
import adapter.BindingViewHolder
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ListAdapter
import com.aldabex.take.notes.binding.viewmodel.ExportViewModel
import app.databinding.ExportDetailsItemBinding

class BindingListAdapter(private val lifecycleOwner: LifecycleOwner)
    : ListAdapter<ExportViewModel, BindingViewHolder<ExportDetailsItemBinding>>(BindingDiffCallback<ExportViewModel>()) {

    override fun onBindViewHolder(holder: BindingViewHolder<ExportDetailsItemBinding>, position: Int) {
        val viewModel = getItem(position)
        holder.mBinding.setViewModel(viewModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<ExportDetailsItemBinding> {
        val binding = ExportDetailsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Without a lifecycle owner, LiveData used in the row's binding expressions would not push
        // updates to the views.
        binding.setLifecycleOwner(lifecycleOwner)
        return BindingViewHolder(binding)
    }
}
