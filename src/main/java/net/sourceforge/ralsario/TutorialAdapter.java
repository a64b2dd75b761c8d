/*
 * Binds a list of TutorialItem values to RecyclerView rows. onCreateViewHolder inflates an
 * item_tutorial row, and the ViewHolder looks up its icon and two text views once.
 * onBindViewHolder then copies the item at the given position into those views on every bind. The
 * list is kept by reference, so getItemCount follows its current size, and a caller that changes
 * the list must notify the adapter.
 */
package net.sourceforge.ralsario;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** Shows the tutorial items in list order, each in an item_tutorial row.
 */
public class TutorialAdapter extends RecyclerView.Adapter<TutorialAdapter.ViewHolder> {

	private final List<TutorialItem> items;

	public TutorialAdapter(List<TutorialItem> items) {
		this.items = items;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself, while passing parent
		// still lets the row's layout attributes be applied.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tutorial, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		TutorialItem item = items.get(position);
		holder.icon.setImageResource(item.iconRes);
		holder.title.setText(item.title);
		holder.description.setText(item.description);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final ImageView icon;
		final TextView title;
		final TextView description;

		ViewHolder(View view) {
			super(view);
			icon = view.findViewById(R.id.tutorial_icon);
			title = view.findViewById(R.id.tutorial_title);
			description = view.findViewById(R.id.tutorial_description);
		}
	}
}
