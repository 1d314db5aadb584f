/*
 * Lists the image files in the status folder on external storage as a three-column grid and lets
 * the user select, save or share them. onCreate prepares the image list and turns on the options
 * menu. onCreateView fills the list from the folder and attaches an ImageAdapter that reports the
 * start of a selection back through onSelectionStarted. inSelectionMode and the stored menu decide
 * which menu group shows: menuGroup1 while selecting, menuGroup2 otherwise. Saving first gathers
 * the selected file names into the static selectedNames list, and on confirmation copySelected
 * copies those names from statusDir into saveDir.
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class RecentImagesFragment extends Fragment implements ImageAdapter.SelectionListener {

    /**
     * Last listing of currentDir; null when listFiles fails, which the loop in onCreateView checks
     * before use.
     */
    public File[] files;
    public boolean inSelectionMode;
    /**
     * Backing list handed to the adapter; each item's selected flag is what the save and share
     * actions read. It is created in onCreate, so it exists before onCreateView clears it.
     */
    public ArrayList<ImageItem> images;
    public RecyclerView recyclerView;
    public ImageAdapter adapter;
    public Context context;
    /**
     * Folder that is both listed and copied from; File normalization drops the trailing slash in
     * the string.
     */
    public File statusDir = new File(Environment.getExternalStorageDirectory() + "/Whatsapp/Media/.Statuses/");
    /**
     * Destination of copySelected, created on the first save if missing; SavedImagesFragment lists
     * this same folder.
     */
    public File saveDir = new File(Environment.getExternalStorageDirectory() + "/statussaver/Images/");
    public View rootView;
    /**
     * Kept in a field so the show listener can reach the dialog's buttons, which exist only after
     * show().
     */
    public AlertDialog dialog;
    /**
     * Set in onCreateOptionsMenu; every handler that toggles menu groups needs it to be set first.
     */
    public Menu menu;
    /**
     * Static, so it is shared by all instances and outlives the fragment; the download action
     * rebuilds it before each save and copySelected reads it.
     */
    public static ArrayList<String> selectedNames = new ArrayList<>();
    public File currentDir;

    /**
     * Scratch values for the listing loop in onCreateView, left holding the last file seen.
     */
    public String fileName;
    public String filePath;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_saved_images, container, false);

        // currentDir is set only when external storage is mounted. The listing below is skipped
        // without it.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Appending a separator and wrapping it in File again gives the same path as
            // statusDir, since File drops trailing separators.
            currentDir = new File( statusDir + File.separator);
            Log.e("file location", currentDir.toString());

        } else
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();




        // The fragment outlives its view, so a recreated view lists the folder afresh.
        images.clear();
        if(currentDir != null && currentDir.isDirectory()) {
            files = currentDir.listFiles();
            if (files != null) {
                Log.e("file length",""+ files.length);
                for (int i = 0; i < files.length; i++) {
                    filePath = files[i].getAbsolutePath();
                    fileName = files[i].getName();

                    // The match is case-sensitive, so a name such as "A.JPG" is skipped.
                    if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png") ||fileName.endsWith(".gif") ) {
                        final ImageItem imageItem = new ImageItem();
                        imageItem.path = filePath;
                        imageItem.name = fileName;
                        imageItem.selected = false;
                        images.add(imageItem);
                    }

                }
            }
        }

        // The layout is the one the saved-images screen also inflates, so both find the grid under
        // the same id.
        recyclerView = rootView.findViewById(R.id.imgGridRecyclerView);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setHasFixedSize(true);

        adapter = new ImageAdapter(getActivity(), images, 72);
        recyclerView.setAdapter(adapter);
        // Registering this fragment is how the adapter reaches onSelectionStarted.
        adapter.selectionListener=this;



        return rootView;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        // Kept for the FileProvider and package manager calls in onOptionsItemSelected.
        context = getActivity().getApplicationContext();
        images=new ArrayList<>();
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_select_all) {
            adapter.selectAll();
            return true;
        }
        // Save flow: count the selected items and record their bare file names, then ask for
        // confirmation; nothing is copied until Yes is tapped.
        if (id == R.id.action_download) {
            selectedNames.clear();
            int count = 0;
             for (int i=0;i<images.size();i++) {
                            if (images.get(i).selected) {

                                count++;
                                String absoName = images.get(i).path;

                                // Keeps only the part after the last slash, e.g. "/a/b/c.jpg"
                                // gives "c.jpg"; copySelected later resolves that name against
                                // statusDir.
                                selectedNames.add(absoName.substring( absoName.lastIndexOf("/") + 1) );
                            }
                        }
            dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle("Confirm");
            dialog.setMessage("Are you sure to save " + count+" Images ?");
            dialog.setCancelable(true);
            // The buttons exist only once the dialog is shown, so their colour is set here rather
            // than right after setButton.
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
                    try {
                        // Copies from statusDir, the folder the list was read from, so the bare
                        // names resolve back to the listed files. A failure partway leaves the
                        // earlier files already copied.
                        copySelected(statusDir,saveDir);
                        // Selection mode is left only after a successful copy; on IOException the
                        // selection and the menu group stay as they are.
                        inSelectionMode = false;
                        menu.setGroupVisible(R.id.menuGroup1, false);
                        menu.setGroupVisible(R.id.menuGroup2, true);
                        adapter.clearSelection();
                        Toast.makeText(getContext(), "Selected Images has been downloaded.", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Images could not be saved.", Toast.LENGTH_SHORT).show();
                    }

                    dialog.dismiss();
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
        // Share flow: on Android 7.0 (API 24) and up, where file URIs can't be passed to other
        // apps, each selected path becomes a FileProvider content URI; below that a plain file URI
        // is used.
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
            // One MIME type is declared for all items, including .png and .gif files.
            sendIntent.setType("image/jpeg");
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files1);
            // Lets the receiving app read the content URIs attached to this share.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(sendIntent, "Share images..."));
            return true;
        }

        // Opens the app's store page through the market scheme. When no app handles that scheme,
        // startActivity throws ActivityNotFoundException and the web page is opened instead.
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
        // Builds a chooser whose target is emailIntent. Through EXTRA_INITIAL_INTENTS it adds one
        // explicit ACTION_SEND for each activity that accepts text/plain, each carrying the same
        // subject and a body with the app's store link.
        if (id == R.id.action_share_this_app) {

            String shareBody = "";
            final Resources res = getResources();

            final Intent emailIntent = new Intent();
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "statussaver");
            shareBody += "\n" + res.getString(R.string.share_subject) + "\n\n";
            shareBody += "https://play.google.com/store/apps/details?id=" + context.getPackageName() + " \n\n";
            emailIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

            final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            final Intent chooserIntent = Intent.createChooser(emailIntent, res.getString(R.string.share_chooser_text));

            final PackageManager pm = context.getPackageManager();
            // shareIntent serves only this query and is never started itself.
            final List<ResolveInfo> activitiesList = pm.queryIntentActivities(shareIntent, 0);
            final List<LabeledIntent> intentList = new ArrayList<>();

            for (int i = 0; i < activitiesList.size(); i++) {

                final ResolveInfo app = activitiesList.get(i);
                final String packageName = app.activityInfo.packageName;

                final Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, app.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "statussaver");
                final StringBuilder body = new StringBuilder("\n");
                body.append(res.getString(R.string.share_subject)).append("\n\n");
                body.append("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "\n\n");
                intent.putExtra(Intent.EXTRA_TEXT, body.toString());

                // LabeledIntent shows each entry with the resolved app's own label and icon.
                final LabeledIntent l = new LabeledIntent(intent, packageName, app.loadLabel(pm), app.icon);
                intentList.add(l);
            }

            final LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            startActivity(chooserIntent);
            return true;
        } else if (id == R.id.action_close) {
            inSelectionMode = false;
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, true);
            adapter.clearSelection();
            return true;
        }
        // Ids not handled above return false, so other handlers may process them.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menuL, MenuInflater inflater) {
        // Inflates through the activity's inflater, then keeps the menu so later handlers can
        // toggle its groups.
        MenuInflater menuInflater = getActivity().getMenuInflater();
        menuInflater.inflate(R.menu.menu_recent_images_fragment, menuL);
        menu = menuL;
        // Each menu rebuild restores the group set that matches the current mode.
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
        // numberSelected is not used; any start of a selection switches to menuGroup1.
        inSelectionMode = true;
        menu.setGroupVisible(R.id.menuGroup1, true);
        menu.setGroupVisible(R.id.menuGroup2, false);


    }
    /**
     * Given a folder, it copies each name in selectedNames from source to dest by calling itself
     * once per name, which lands in the file branch. A missing source file raises
     * FileNotFoundException and stops the loop with earlier names already copied. FileOutputStream
     * overwrites an existing target file.
     */
    public void copySelected(File source, File dest) throws IOException {
        if (source.isDirectory()) {
            if (!dest.exists()) {
                dest.mkdirs();
            }
            for(int i=0;i<selectedNames.size();i++){
                File srcFile = new File(source, selectedNames.get(i));
                File destFile = new File(dest, selectedNames.get(i));
                copySelected(srcFile, destFile);

            }

        } else {
            // Both streams are closed when the copy ends, also when read or write throws; the
            // exception then propagates to the dialog handler.
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(dest)) {

                // Copies in 1 KB chunks. With a non-empty buffer, read returns at least one byte
                // or -1 at end of stream, so the > 0 test ends the loop only at end of file.
                byte[] buf = new byte[1024];

                int len;

                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }

    }

}
