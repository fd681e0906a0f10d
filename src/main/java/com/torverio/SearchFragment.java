/*
 * A search form whose button opens ObjectsActivity with the typed console number and object name;
 * both fields are cleared each time the fragment resumes.
 */
package com.torverio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.torverio.databinding.FragmentSearchBinding;

public class SearchFragment extends rcFragment {

    private FragmentSearchBinding binding;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        binding = FragmentSearchBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        binding.btnSearch.setOnClickListener(v -> {
            Context context = getContext();
            // getContext() returns null once the fragment is detached, and in that case the click
            // does nothing.
            if(context != null) {
                Intent intent = new Intent(context, ObjectsActivity.class);
                intent.putExtra("console_number", binding.etConsoleNumber.getText().toString());
                intent.putExtra("object__name", binding.etNameObject.getText().toString());
                context.startActivity(intent);
            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding so views are not referenced after the view is destroyed; onResume
        // relies on onCreateView having set it again.
        binding = null;
    }

    @Override
    public void onResume() {
        // Clearing here means that returning from the results screen shows an empty form.
        binding.etNameObject.setText("");
        binding.etConsoleNumber.setText("");
        super.onResume();
    }

}
