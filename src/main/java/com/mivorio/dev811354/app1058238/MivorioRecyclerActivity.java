/*
 * Turns the string array from getActivityClasses into a two-column grid of tiles. Each entry is a
 * class name relative to the app's package. A tile shows that activity's manifest label, and a
 * click starts the activity by class name through IntentLauncher.
 */
package com.mivorio.dev811354.app1058238;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A screen of tiles, one per entry of getActivityClasses(); a tap opens that screen.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupActivity runs setContentLayout, which inflates dashboard_main; the recycler lookup
		// below finds nothing before that.
		setupActivity();
		RecyclerView recycler = findViewById(R.id.recycler);
		recycler.setLayoutManager(new ColumnGridLayoutManager(this, 2));
		recycler.setAdapter(new TileAdapter(getActivityClasses()));
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.dashboard_main);
	}

	/**
	 * The screen's label from the manifest, or its class name when it has none.
	 */
	private CharSequence getScreenTitle(String className) {
		PackageManager packageManager = getPackageManager();
		try {
			// Looks the activity up with no flags. A class missing from the manifest throws
			// NameNotFoundException, and the full class name is shown instead.
			return packageManager.getActivityInfo(new ComponentName(this, className), 0).loadLabel(packageManager);
		} catch (PackageManager.NameNotFoundException e) {
			return className;
		}
	}

	private final class TileAdapter extends RecyclerView.Adapter<TileHolder> {
		private final String[] activityClasses;

		TileAdapter(String[] activityClasses) {
			this.activityClasses = activityClasses;
		}

		@Override
		public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new TileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_tile, parent, false));
		}

		@Override
		public void onBindViewHolder(TileHolder holder, int position) {
			// Array entries are relative, so entry "Foo" in package "p" becomes "p.Foo"; the
			// holder keeps it for the click.
			holder.className = getPackageName() + "." + activityClasses[position];
			holder.title.setText(getScreenTitle(holder.className));
		}

		@Override
		public int getItemCount() {
			return activityClasses.length;
		}
	}

	private final class TileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		final TextView title;
		/**
		 * Rewritten on every bind, so a recycled holder opens the screen it currently shows.
		 */
		String className;

		TileHolder(View view) {
			super(view);
			title = view.findViewById(R.id.tile_title);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// setClassName with this activity as the context targets a class inside this app's own
			// package.
			IntentLauncher.start(MivorioRecyclerActivity.this, new Intent().setClassName(MivorioRecyclerActivity.this, className));
		}
	}
}
