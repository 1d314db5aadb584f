/*
 * Lists the image files in the app's save folder as a three-column grid and lets the user select,
 * share or delete them. loadImages rebuilds the list, the RecyclerView setup and a fresh
 * ImageAdapter on every call. It runs from onCreateView and again from every onResume, so
 * returning to the screen picks up files saved meanwhile. Selection is reported back through
 * onSelectionStarted, which shows menuGroup1, and closing or deleting swaps back to menuGroup2.
 * Deletion asks for confirmation, then removes each selected file from disk and from the list
 * before the folder is reloaded.
 */
package app.statussaver;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvalix.saveitwm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavedImagesFragment extends Fragment implements ImageAdapter.SelectionListener {
   /**
    * Last listing of currentDir; null when listFiles fails, which loadImages checks.
    */
   public File[] files;
    public boolean inSelectionMode;
    /**
     * Replaced by a new list on every loadImages call, together with the adapter that holds it.
     */
    public ArrayList<ImageItem> images;
    public RecyclerView recyclerView;
    public ImageAdapter adapter;
    public Context context;
    /**
     * The same folder that RecentImagesFragment copies saved statuses into.
     */
    public File saveDir = new File(Environment.getExternalStorageDirectory() + "/statussaver/Images/");
    public View rootView;
    public AlertDialog dialog;
    /**
     * Set by onCreateOptionsMenu; the handlers that toggle groups need it to be set first.
     */
    public Menu menu;

    public File currentDir;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_select_all) {
            adapter.selectAll();
            return true;
        }
        // Delete flow: this part only counts the selected items for the message; the files are
        // removed in deleteSelected once Yes is tapped.
        if (id == R.id.action_delete) {
            int count = 0;
            for (int i=0;i<images.size();i++) {
                if (images.get(i).selected) {
                    count++;
                }
            }
            dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle("Confirm");
            dialog.setMessage("Are you sure to delete " + count +" Images ?");
            dialog.setCancelable(true);
            // Button colours are set on show because the buttons are created only then.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button negButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    negButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                    Button posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    posButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            });
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    deleteSelected(dialog, which);
                }
            });
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            dialog.show();
            dialog.getWindow().setGravity(Gravity.CENTER);

            return true;
        }
        // Each selected file becomes a FileProvider content URI on API 24 and up and a file URI
        // below that, as on the recent-images screen. The read grant lets the receiving app open
        // them.
        if (id == R.id.action_share) {
            ArrayList<Uri> files1 = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).selected) {
                    Log.e("image is checked or not", "" + images.get(i).selected);
                  Log.e("imag file path for shar", images.get(i).path);
                    Uri imageUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                         imageUri = FileProvider.getUriForFile(context, "com.example.statussaver.provider", new File(images.get(i).path));
                    }else {
                         imageUri = Uri.fromFile(new File(images.get(i).path));
                    }
                    files1.add(imageUri);
                }
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.setType("image/jpeg");
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files1);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(sendIntent, "Share images..."));
            return true;
        }

        // Tries the market scheme first and falls back to the web store page when no activity
        // handles it.
        if (id == R.id.action_rate_us) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName())));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
            }
            return true;
        }
        // Builds a chooser around emailIntent plus one explicit, labelled ACTION_SEND for each
        // activity that resolves a text/plain share, each with the same subject and app link.
        if (id == R.id.action_share_this_app) {

            String shareBody = "";
            final Resources res = getResources();

            final Intent emailIntent = new Intent();
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "statussaver");
            shareBody += "\n" + res.getString(R.string.share_subject) + "\n\n";
            shareBody += "https://play.google.com/store/apps/details?id=" + context.getPackageName() + " \n\n";
            emailIntent.putExtra(Intent.EXTRA_TEXT,shareBody);

            final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            final Intent chooserIntent = Intent.createChooser(emailIntent, res.getString(R.string.share_chooser_text));

            final PackageManager pm = context.getPackageManager();
            final List<ResolveInfo> activitiesList = pm.queryIntentActivities(shareIntent, 0);
            final List<LabeledIntent> intentList = new ArrayList<>();

            for (int i = 0; i < activitiesList.size(); i++) {

                final ResolveInfo app = activitiesList.get(i);
                final String packageName = app.activityInfo.packageName;

                final Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, app.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT,  "statussaver");
                final StringBuilder body = new StringBuilder("\n");
                body.append(res.getString(R.string.share_subject)).append("\n\n");
                body.append("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "\n\n");
                intent.putExtra(Intent.EXTRA_TEXT, body.toString());

                final LabeledIntent l = new LabeledIntent(intent, packageName, app.loadLabel(pm), app.icon);
                intentList.add(l);
            }

            final LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            startActivity( chooserIntent );
            return true;
        } else if (id == R.id.action_close) {
            inSelectionMode = false;
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
            adapter.clearSelection();
            return true;
        }
        else if (id == android.R.id.home) {
            getActivity().finish();
        }
      return false;
    }

    @Override
    public void onResume() {
        // Reloading on every resume rebuilds the list and the adapter, which also drops any
        // selection in progress.
        loadImages();
        super.onResume();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Required for this fragment's options menu callbacks to run.
        setHasOptionsMenu(true);
        context = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menuL, MenuInflater inflater) {
        MenuInflater menuInflater = getActivity().getMenuInflater();
        menuInflater.inflate(R.menu.menu_saved_images_fragment, menuL);
        menu = menuL;
        // Each menu rebuild restores the group set that matches inSelectionMode.
        if (inSelectionMode) {
            menu.setGroupVisible(R.id.menuGroup1, true);
            menu.setGroupVisible(R.id.menuGroup2, false);
        } else {
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
        }
    }

    @Override
    public void onSelectionStarted(int numberSelected) {
        // numberSelected is ignored; starting a selection only switches to menuGroup1.
        inSelectionMode = true;
        menu.setGroupVisible(R.id.menuGroup1, true);
        menu.setGroupVisible(R.id.menuGroup2, false);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_saved_images, container, false);

        // loadImages looks up the grid in rootView, so it can run only after the inflate above.
        loadImages();
            return rootView;
    }



    /**
     * Deletes each selected file from disk. When delete() succeeds, the item is removed and i is
     * stepped back so the element that shifted into slot i is checked next. Example: with items 0
     * and 1 selected, deleting 0 moves the old item 1 to index 0, i becomes -1, and the loop
     * increment brings it back to 0. A failed delete keeps the item and sets failed for the final
     * message.
     */
    public void deleteSelected(DialogInterface dialog, int which) {
        boolean failed = false;
        for (int i = 0; i < images.size(); i++) {

            String absoName = images.get(i).path;

            if (images.get(i).selected) {
                File deleteFile = new File(absoName);
                Log.e("file  no ", i + " is delete ");
                if (deleteFile.delete()) {
                    images.remove(i);
                    inSelectionMode = false;
                    menu.setGroupVisible(R.id.menuGroup1, false);
                    menu.setGroupVisible(R.id.menuGroup2, true);
                    adapter.onItemRemoved(i);
                    i--;
                } else {
                    failed = true;
                }

            }
        }
        // The folder is listed afresh afterwards, which replaces the list and adapter that the
        // removals above were applied to.
        loadImages();
        Toast.makeText(getContext(), failed ? "Some images could not be deleted" : "Sucessfully deleted", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    public void loadImages()
    {

        // If storage isn't mounted, currentDir keeps any earlier value; on the first call it stays
        // null, which skips the listing.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            currentDir = new File(saveDir + File.separator);
            Log.e("file location", currentDir.toString());
        }
        else
            Toast.makeText(getActivity(),"Error! No SDCARD Found!",Toast.LENGTH_LONG).show();



        String filePath ;
        String fileName ;
        // A new list on each call, so the adapter is recreated below to point at it.
        images=new ArrayList<>();
        if(currentDir != null && currentDir.isDirectory()) {
            files = currentDir.listFiles();
            if (files != null) {
                Log.e("file length",""+ files.length);
                for (int i = 0; i < files.length; i++) {
                    filePath = files[i].getAbsolutePath();
                    fileName = files[i].getName();

                        // Case-sensitive match on .jpg, .png and .gif only, so .jpeg files are not
                        // listed on this screen.
                        if (fileName.endsWith(".jpg") || fileName.endsWith(".png") ||fileName.endsWith(".gif") ) {
                        final ImageItem imageItem = new ImageItem();
                        imageItem.path = filePath;
                        imageItem.name = fileName;
                        imageItem.selected = false;
                        images.add(imageItem);
                    }
                    Log.e("file path string ",filePath);
                }
            }
        }

        // The RecyclerView is looked up and configured again on every reload.
        recyclerView = rootView.findViewById(R.id.imgGridRecyclerView);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setHasFixedSize(true);

         adapter = new ImageAdapter(getActivity(), images, 387);
        recyclerView.setAdapter(adapter);
        // Lets the new adapter report the start of a selection back to this fragment.
        adapter.selectionListener=this;
    }

}
