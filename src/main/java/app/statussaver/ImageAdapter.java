/*
 * Shows image items from a list it holds by reference, so a tap's change to an item's flag is seen
 * at once by the owner of that list. Each cell's checkbox mirrors its item's flag on every bind.
 * selectAll and clearSelection rewrite every flag and rebind the grid. onItemRemoved only notifies
 * a removal the caller has already made in the list.
 */
package app.statussaver;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvalix.saveitwm.R;

import java.util.ArrayList;

/**
 * Grid cells over the fragment's own list of images. A tap toggles the item's selected flag; the
 * first selected item starts selection mode through selectionListener.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    /**
     * Receives the count at the moment selection starts, which the click handler's check makes 1.
     */
    public interface SelectionListener {
        void onSelectionStarted(int numberSelected);
    }

    public SelectionListener selectionListener;
    private final Context context;
    private final ArrayList<ImageItem> images;

    /**
     * The list is stored as the same reference the caller passed, so rows the owner adds or
     * removes appear after the matching notify call.
     */
    public ImageAdapter(Context context, ArrayList<ImageItem> images, int unused) {
        this.context = context;
        this.images = images;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ImageItem item = images.get(position);
        // decodeFile returns null for a file it cannot decode, which leaves the cell with no
        // picture.
        holder.image.setImageBitmap(BitmapFactory.decodeFile(item.path));
        holder.selected.setChecked(item.selected);
        // The listener captures this binding's item, and a rebind of the cell replaces it, so a
        // recycled cell never toggles the item it showed before.
        holder.itemView.setOnClickListener(v -> {
            item.selected = !item.selected;
            holder.selected.setChecked(item.selected);
            // Counts over the whole list, not just the visible cells: with a.jpg already selected,
            // tapping c.png gives 2, so no callback is made.
            int count = 0;
            for (ImageItem image : images) {
                if (image.selected) {
                    count++;
                }
            }
            if (item.selected && count == 1 && selectionListener != null) {
                selectionListener.onSelectionStarted(count);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public void selectAll() {
        setAllSelected(true);
    }

    public void clearSelection() {
        setAllSelected(false);
    }

    private void setAllSelected(boolean selected) {
        for (ImageItem image : images) {
            image.selected = selected;
        }
        // Rebinds every cell so each checkbox shows its new flag.
        notifyDataSetChanged();
    }

    /** The item at position has already been removed from the list. */
    public void onItemRemoved(int position) {
        notifyItemRemoved(position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final CheckBox selected;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            selected = itemView.findViewById(R.id.selected);
        }
    }
}
