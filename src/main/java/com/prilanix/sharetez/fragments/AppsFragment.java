/*
 * Shows the user-installed apps in a four-column grid. onViewCreated starts a background load that
 * reads every installed application from the package manager and keeps those without the system
 * flag. For each one it builds an AppInfo with the label, the installed file's path and the icon,
 * then sorts the list by label. The list goes to AppListAdapter on the UI thread. refresh rebinds
 * the grid, and search passes the query to the adapter's filter.
 */
package com.prilanix.sharetez.fragments;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilanix.sharetez.R;
import com.prilanix.sharetez.adapter.AppListAdapter;
import com.prilanix.sharetez.model.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppsFragment extends Fragment {

    private RecyclerView recyclerView;
    ProgressBar loadingBar;
    AppListAdapter appsAdapter;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.common_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        appsAdapter = new AppListAdapter(getActivity());
        recyclerView.setAdapter(appsAdapter);

        // Only one task is submitted, so the load uses a single worker thread of this pool.
        ExecutorService service = Executors.newFixedThreadPool(4);
        loadingBar = view.findViewById(R.id.app_loading);
        // Stays visible until the posted UI update hides it after the list is set.
        loadingBar.setVisibility(View.VISIBLE);
        // Taken now, as the fragment may be detached by the time the worker reads it.
        final Activity activity = getActivity();

        service.execute(new Runnable() {
            @Override
            public void run() {

                PackageManager pm = activity.getPackageManager();
                ArrayList<AppInfo> packages = new ArrayList<>();

                List<ApplicationInfo> applicationInfos = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo packageInfo : applicationInfos) {
                    // Only user-installed apps
                    if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        AppInfo appInfo = new AppInfo();
                        appInfo.setName(pm.getApplicationLabel(packageInfo).toString());
                        // sourceDir is the path of the installed package file.
                        appInfo.setPath(packageInfo.sourceDir);
                        Drawable d = pm.getApplicationIcon(packageInfo);
                        appInfo.setIcon(d);
                        packages.add(appInfo);
                    }
                }
                // Labels are compared with String.compareTo, which is case-sensitive. "Zeta" sorts
                // before "alpha" because uppercase letters have lower code points.
                Collections.sort(packages, new Comparator<AppInfo>() {
                    @Override
                    public int compare(AppInfo appInfo, AppInfo t1) {
                        return appInfo.getName().compareTo(t1.getName());
                    }
                });
                // Views and the adapter's data may only be touched on the UI thread, so the bar
                // and the list update are posted there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter receives the list before the grid is rebound, so the rebind
                        // sees the new apps.
                        appsAdapter.setApps(packages);
                        loadingBar.setVisibility(View.GONE);
                        appsAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        // The pool ends once the load has run.
        service.shutdown();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apps, container, false);
    }

    /**
     * Does nothing before onViewCreated has built the adapter.
     */
    public void refresh() {
        if (appsAdapter != null)
            appsAdapter.notifyDataSetChanged();
    }

    /**
     * A set recyclerView means onViewCreated has run, so appsAdapter exists as well.
     */
    public void search(String query) {
        if (recyclerView != null)
            appsAdapter.getFilter().filter(query);
    }
}
