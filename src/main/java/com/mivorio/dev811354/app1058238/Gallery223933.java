/*
 * Shows a grid of photos bundled as app assets and lets the user open one in a detail screen,
 * share it, or set it as wallpaper. The nested adapter reads file names from a string array and
 * gets thumbnails from an image cache; a tap calls back onPhotoSelected, and a long press builds a
 * context menu whose group id picks the action and whose item id carries the adapter position.
 * Wallpaper requests pass through a storage permission check that parks the position in
 * pendingPosition until onRequestPermissionsResult resumes it. A receiver registered in onCreate
 * and unregistered in onDestroy toasts success while wallpaperPending is set.
 */
package com.mivorio.dev811354.app1058238;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery223933 extends MivorioActivity implements PhotoClickListener
{
    /**
     * Both flags are static so the static nested ThumbnailViewHolder can read them when deciding
     * whether to offer a context menu and which entries to add.
     */
    private static boolean shareEnabled = true;
    /**
     * Computed once when the class loads; when false, the wallpaper menu entry is never added and
     * setAsWallpaper returns at once.
     */
    private static boolean wallpaperEnabled = !Capabilities.isWallpaperDisabled();


    /**
     * Only matchesHelperSetting uses this shared helper, always with the setting "none".
     */
    private static MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();

    Gallery223933.PhotoAdapter adapter;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Set to 2 just before a wallpaper permission request; the rationale dialog passes it on, and
     * onRequestPermissionsResult only acts on code 2.
     */
    int permissionRequestCode;

    /**
     * Position chosen from the context menu, kept here because the permission callback arrives
     * later without it.
     */
    private int pendingPosition;

    /**
     * -1 means the theme has not been read yet; onCreate fills it in from OptionsMenuHandler.
     */
    int themeId = -1;
    private int lastIndex = -1;
    /**
     * True from just before WallpaperManager.setStream until the change broadcast arrives or an
     * IOException occurs; the receiver toasts only while it is true.
     */
    private boolean wallpaperPending = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * itemWidth and spanCount are derived from the display size in onCreate; layoutType 1 picks
     * the grid, 0 or any other value a single column list.
     */
    private int itemWidth = 0;
    private int spanCount = 0;
    private int layoutType = 1;

    private Uri copyPhotoToGallery(int position, boolean wallpaper)
    {
        String sourceFile = getPhotoPath(position);
        if (sourceFile == "")
        {
            return null;
        }
        Uri sourceUri = Uri.parse(sourceFile);
        if (sourceUri == null)
        {
            return null;
        }

        // The extension runs from the last dot, so a segment of beach.png gives art beach.png and
        // ext .png; in the non-wallpaper branch art keeps its extension, so the copy is named
        // beach.png.png.
        String art = sourceUri.getLastPathSegment();
        String ext = art.substring(art.lastIndexOf("."));
        if (wallpaper)
        {
            if (art == null || "".equals(art))
            {
                art = "wallpaper";
                ext = ".jpg";
            }
            else
            {
                ext = art.substring(art.lastIndexOf("."));
                art = "wallpaper";
            }
        }
        else
        {
            if (art == null || "".equals(art))
            {
                art = "image";
                ext = ".jpg";
            }
        }
        File directory;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            // Both branches resolve to the same Pictures/Cute Wallpaper folder; only the API used
            // to find the public pictures directory differs by platform level.
            directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cute Wallpaper");
        }
        else
        {
            directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cute Wallpaper");
        }
        if (!directory.exists())
        {
            // mkdirs also creates any missing parent folders.
            directory.mkdirs();
        }
        String path = directory.getAbsolutePath();
        String file = path;
        if (file != null)
        {
            file = uniqueFileUri(path, art, ext);
        }
        Uri filePath = null;
        if (file != null)
        {
            filePath = Uri.parse(file);
        }
        File sink = null;
        if (filePath != null)
        {
            sink = new File(filePath.getPath());
        }
        if (sink != null)
        {
            try
            {
                // The asset path from getPhotoPath is opened through the asset manager, not the
                // file system.
                copyAsset(getResources().getAssets().openFd(sourceFile), sink);
                // The scan broadcast lets the copy appear in the media store, which setAsWallpaper
                // then queries by path.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, filePath));
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return filePath;
    }

    private static String uniqueFileUri(String path, String art, String ext)
    {
        String file = art + ext;
        File sink = new File(path, file);
        int collisionCounter = 0;
        while (sink.exists())
        {
            collisionCounter++;
            file = art + collisionCounter + ext;
            sink = new File(path, file);
        }
        return "file://" + path + File.separator + file;
    }

    /**
     * Streams the asset into sink through an 8 KB buffer. Errors are printed and rethrown, so the
     * caller decides how to react. The finally block closes input then output; closing the
     * buffered output stream flushes the last partial buffer to disk.
     */
    private static void copyAsset(AssetFileDescriptor asset, File sink) throws IOException
    {
        InputStream is = null;
        OutputStream os = null;
        try
        {
            byte[] buffer = new byte[8192];
            int len;
            is = new BufferedInputStream(asset.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(sink));
            while ((len = is.read(buffer)) != -1)
            {
                os.write(buffer, 0, len);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
                if (os != null)
                {
                    os.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Looks up position in the photo_files array and prefixes the asset folder; an empty entry
     * yields an empty string, and a position outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int position)
    {
        String[] photoIndexItems = getResources().getStringArray(R.array.Gallery223933_photo_files);
        if (!"".equals(photoIndexItems[position]))
        {
            return "Gallery223933/gallery_1058238_811354_223933/" + photoIndexItems[position];
        }
        return "";
    }

    /**
     * Two routes: on Gingerbread and later, or when WallpaperFallback.useChooser() is true, the
     * photo is copied out and offered to other apps through an ATTACH_DATA chooser; otherwise the
     * asset stream goes straight to WallpaperManager. wallpaperPending is set only on the direct
     * routes.
     */
    private void setAsWallpaper(int photoIndex)
    {
        if (!wallpaperEnabled)
        {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.useChooser())
        {
            if (!wallpaperEnabled)
            {
                return;
            }

            String sourceFile = getPhotoPath(photoIndex);
            if (sourceFile == "")
            {
                return;
            }
            // wallpaperEnabled is known to be true here, so the copy is always named wallpaper
            // with the original extension.
            Uri filePath = copyPhotoToGallery(photoIndex, wallpaperEnabled);
            File file = new File(filePath.getPath());
            String absolutePath = file.getAbsolutePath();
            Uri contentUri = null;
            String[] projection = {MediaStore.Files.FileColumns._ID};

            // Matches the media store row whose _data column equals the copied file's absolute
            // path; if the scanner has already indexed it, its id is reused.
            Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_data=? ",
                    new String[]{absolutePath}, null);

            if (c != null && c.moveToFirst())
            {
                int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
            else if (file.exists())
            {
                // The scan may not have finished yet, so a row is inserted directly for the
                // existing file instead.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, absolutePath);
                contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            // The cursor is closed whether or not a row was found.
            if (c != null)
            {
                c.close();
            }

            if (contentUri != null)
            {
                // ATTACH_DATA with an image type offers the photo to apps that accept a set-as
                // request; the grant flags let the chosen app open the content URI.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(contentUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getString(R.string.Gallery223933_activity_title);

                try
                {
                    startActivity(chooserIntent);
                    return;
                }
                catch (ActivityNotFoundException ex)
                {
                    // When no app can take the chooser, an app-provided fallback is tried before
                    // setting the wallpaper directly.
                    if (WallpaperFallback.hasFallback())
                    {
                        WallpaperFallback.launchFallback(this);
                        return;
                    }
                    // No chooser available: set the wallpaper directly from the asset
                    try
                    {
                        if (sourceFile == "")
                        {
                            return;
                        }
                        // Set before setStream so the change broadcast, which may arrive quickly,
                        // finds it true and shows the success toast.
                        wallpaperPending = true;
                        InputStream asset = getResources().getAssets().open(sourceFile);
                        WallpaperManager.getInstance(this).setStream(asset);
                        asset.close();
                        getString(R.string.Gallery223933_activity_title);
                    }
                    catch (IOException e)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                    catch (NullPointerException ex2)
                    {
                    }
                }
            }
        }
        else
        {
            // Older route: the asset stream is handed directly to WallpaperManager without copying
            // it out.
            String sourceFile = getPhotoPath(photoIndex);
            if (sourceFile == "")
            {
                return;
            }
            try
            {
                wallpaperPending = true;
                InputStream asset = getResources().getAssets().open(sourceFile);
                WallpaperManager.getInstance(this).setStream(asset);
                asset.close();
                getString(R.string.Gallery223933_activity_title);
            }
            catch (IOException e)
            {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads the detail activity by class name and passes the tapped position as index_position;
     * when the class cannot be found, the tap does nothing.
     */
    @Override
    public final void onPhotoSelected(int position)
    {
        try
        {
            Class c = Class.forName("com.mivorio.dev811354.app1058238.Gallery223933_Content");
            Intent intent = new Intent(this, c);
            // An existing detail activity is brought forward and the activities above it are
            // cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            IntentLauncher.start(this, intent);
        }
        catch (ClassNotFoundException ex)
        {
        }
    }

    @Override
    protected final boolean hasCustomBehavior()
    {
        return false;
    }

    @Override
    public final String[] getActivityClasses()
    {
        // The list of activity classes comes from a resource array, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTypeName()
    {
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle()
    {
        // The title is read from resources each time it is requested.
        return getString(R.string.Gallery223933_activity_title);
    }

    @Override
    protected final boolean matchesHelperSetting()
    {
        return helper.matches(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * After the superclass reloads, the banner is placed into contentAdLayout again, just as
     * onCreate does.
     */
    @Override
    public final void reloadAds()
    {
        super.reloadAds();
        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * The item id is the adapter position set in onCreateContextMenu and the group id picks the
     * action: 1 is wallpaper, 3 is share, 2 does nothing but still returns true. An id of -1, the
     * value getAdapterPosition gives for a detached item, goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int photoIndex = item.getItemId();
        if (photoIndex == -1)
        {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId())
        {
            case 1:
                if (wallpaperEnabled)
                {
                    permissionRequestCode = 2;
                    pendingPosition = photoIndex;
                    // If storage write access is granted, the wallpaper is set now; if a rationale
                    // should be shown, a dialog asks first; otherwise the system request is made
                    // at once. The last two resume in onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    {
                        setAsWallpaper(pendingPosition);
                    }
                    else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        String message = getString(R.string.file_save_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // permissionRequestCode is 2 here, so the result is
                                        // handled by the same case as the direct request below.
                                        ActivityCompat.requestPermissions(Gallery223933.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        builder.setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .create()
                                .show();
                    }
                    else
                    {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                }
                break;
            case 2:
                break;
            case 3:
                if (shareEnabled)
                {

                    Intent shareIntent = null;
                    if (shareEnabled)
                    {
                        Intent sender = new Intent(Intent.ACTION_SEND);
                        sender.setType("image/jpeg");
                        String sourceFile = getPhotoPath(photoIndex);
                        if (sourceFile == "")
                        {
                            sender = null;
                        }
                        else
                        {
                            // The stream URI names the FileAssetProvider authority followed by the
                            // asset path from getPhotoPath, so the receiving app reads the photo
                            // through that provider.
                            sender.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev811354.app1058238.provider.FileAssetProvider/" + sourceFile));
                            shareIntent = Intent.createChooser(sender, getString(R.string.share_using));
                        }
                    }
                    // With an empty array entry there is no chooser, so the code breaks out and
                    // still reports the item as handled.
                    if (shareIntent != null)
                    {
                        startActivity(shareIntent);
                        return true;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The receiver is registered before anything else so a wallpaper change started from this
        // screen is never missed; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        if (themeId == -1)
        {
            themeId = OptionsMenuHandler.getThemeId(this);
        }

        setupActivity();

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Tiles start at one third of the shorter side; the span is then rounded up and the
            // width recomputed so the row fills the screen. For example, 1920 by 1080 gives 360,
            // 1920 / 360 = 5 rounded up to 6, and a final width of 1920 / 6 = 320.
            itemWidth = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);
            spanCount = defaultDisplay.getWidth() / itemWidth;
            // The cast to double keeps the fraction, so any remainder bumps the span; an exact fit
            // such as 1080 / 360 = 3 leaves it unchanged.
            if (spanCount < (double) defaultDisplay.getWidth() / itemWidth)
            {
                spanCount++;
            }
            itemWidth = defaultDisplay.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);
            // GridLayoutManager extends LinearLayoutManager, so one variable holds either kind.
            LinearLayoutManager layoutManager;
            switch (layoutType)
            {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.layoutManager = layoutManager;
            recyclerView.setLayoutManager(layoutManager);
            adapter = new Gallery223933.PhotoAdapter(this, itemWidth, this);
            if (layoutType == 1)
            {
                // Spacing between cells is added only for the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
        }

        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only request code 2, the wallpaper request, is handled here; other codes go to the
        // superclass.
        switch (requestCode)
        {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                    // permission was granted! :D
                    setAsWallpaper(pendingPosition);
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Binds one square thumbnail per entry in the photo_index_files array. Positions it reports
     * are used by the activity as indexes into the photo_files array through getPhotoPath.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {
        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        Resources resources;
        String[] photoFiles;
        int photoArrayId = R.array.Gallery223933_photo_index_files;
        private int imageSize;
        private PhotoClickListener clickListener;

        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            /**
             * The context menu listener is attached only when wallpaper or share is enabled, so a
             * long press with both off builds no menu. The thumbnail is forced square at
             * imageSize.
             */
            public ThumbnailViewHolder(View view, int imageSize, PhotoClickListener clickListener)
            {
                super(view);
                this.clickListener = clickListener;
                view.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled)
                {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
                }
            }

            @Override
            public final void onClick(View view)
            {
                if (clickListener != null)
                {
                    // getAdapterPosition returns -1 when the item is no longer bound to a
                    // position; the position is passed on unchecked.
                    int photoIndex = getAdapterPosition();
                    clickListener.onPhotoSelected(photoIndex);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info)
            {
                // Each entry carries the position as its item id; group 1 is wallpaper and group 3
                // is share, matching the switch in onContextItemSelected.
                int photoIndex = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)
                {
                    menu.add(1, // groupId
                            photoIndex, // itemId
                            0, // order
                            R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled)
                {
                    menu.add(3, // groupId
                            photoIndex, // itemId
                            0, // order
                            R.string.photo_context_menu_share);
                }
            }
        }

        public PhotoAdapter(Context context, int imageSize, PhotoClickListener listener)
        {
            this.inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            this.imageSize = imageSize;
            clickListener = listener;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // The holder is always a ThumbnailViewHolder, since onCreateViewHolder creates only
            // that type.
            ThumbnailViewHolder thumbnailHolder = (ThumbnailViewHolder) holder;
            if (thumbnailHolder == null || thumbnailHolder.thumbnail == null)
            {
                return;
            }

            String fileName = "Gallery223933/gallery_1058238_811354_223933/" + photoFiles[position];
            ImageLoadTask imageLoader = new ImageLoadTask(thumbnailHolder.thumbnail, fileName);
            // The tag marks the view as waiting for fileName. When the cache already holds the
            // drawable, it is shown at once and the tag is cleared; otherwise the cache gets the
            // load task for that file.
            thumbnailHolder.thumbnail.setTag(fileName);
            BitmapDrawable cachedImage = imageCache.getDrawable(fileName, imageLoader);
            if (cachedImage != null)
            {
                thumbnailHolder.thumbnail.setImageDrawable(cachedImage);
                thumbnailHolder.thumbnail.setTag(null);
            }
        }

        // Create new views (invoked by the layout manager)
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {

            // Inflated with attachToRoot false because RecyclerView attaches the view itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new ThumbnailViewHolder(view, imageSize, clickListener);
        }

        @Override
        public final int getItemCount()
        {
            // The item count is fixed by the resource array read in the constructor.
            return photoFiles.length;
        }
    }

    /**
     * Fires on every wallpaper change, but toasts only when wallpaperPending is true, so changes
     * made elsewhere or through the chooser route show nothing; it then clears the flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
