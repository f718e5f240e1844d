/*
 * Shows a fixed set of photos bundled as assets in a swipeable pager, with captions that can be
 * toggled and options to set the current photo as wallpaper or share it. Three parallel string
 * arrays of file names, titles and captions set both the page count and the content of each page's
 * fragment. Caption visibility belongs to the activity: it is saved across recreation and pushed
 * into live fragments when it is toggled or when pages move. Setting a wallpaper starts with a
 * storage permission check. It then either streams the asset straight to the wallpaper manager, or
 * copies it to public pictures storage and offers an attach-data chooser. A receiver registered in
 * onCreate and unregistered in onDestroy shows a toast after a pending direct wallpaper set.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery223933_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    /**
     * A single static helper is shared by every instance of this activity and is read in
     * matchesHelperSetting.
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int pendingIndex = -1;
    /**
     * While this is true, onCreate reads the starting page from the intent extra "index_position".
     */
    private boolean useIntentIndex = true;
    /**
     * Evaluated once when the activity is constructed. It gates the options menu item, the context
     * menu entry and setAsWallpaper.
     */
    private boolean wallpaperEnabled = !Capabilities.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * This initial value is replaced in onCreate, either from saved state under "CaptionState"
     * (default true) or from captionsEnabled.
     */
    private boolean captionsVisible = captionsEnabled;

    /**
     * Set to 2 before the rationale dialog asks for permission, so the request uses the same code
     * that onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;
    /**
     * One shared cache instance, handed to every fragment that getItem creates.
     */
    private ImageCache imageCache = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupActivity();

        // Caption state is restored before the adapter exists, because getItem reads
        // captionsVisible when it builds each fragment.
        if (savedInstanceState != null)
        {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else
        {
            captionsVisible = captionsEnabled;
        }

        imageCache = ImageCache.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The filter catches every wallpaper change, including ones made elsewhere; the receiver
        // uses wallpaperSetPending to decide whether to react.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.pager);
        // Converts 16dp to pixels for the current display density; for example, density 2.0 gives
        // 32 px, and the cast truncates any fraction.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // -1 means no start page was given, so the pager stays on item 0.
        int startingIndex = -1;
        if(useIntentIndex)
        {
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                startingIndex = extras.getInt("index_position", -1);
            }
        }

        if(startingIndex != -1)
        {
            // Passing false jumps straight to the page without animating through the pages before
            // it; ViewPager clamps an index outside 0..count-1.
            viewPager.setCurrentItem(startingIndex, false);
        }

        // reloadAds repeats this same call to refresh the banner.
        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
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
     * Because this is a state adapter, off-screen fragments are destroyed and their state is
     * saved. The adapter keeps weak references by position so the activity can still reach the
     * live fragments when captions are toggled.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Entries are never removed, only cleared. A position whose fragment was destroyed keeps a
         * reference whose get() returns null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The base class returns the fragment already held for this position, or calls getItem
            // and adds a new one; setFragmentCaptions relies on this to fetch the live fragment.
            Object fragment = super.instantiateItem(container, position);

            if(fragment!= null){
                WeakReference<Fragment> ref = fragmentCache.get(position);
                if(ref != null)
                {
                    // The old reference is cleared before being replaced. The cast below requires
                    // getItem to return PhotoViewerFragment instances.
                    ref.clear();
                }

                fragmentCache.put(position, new WeakReference<Fragment>((PhotoViewerFragment)fragment));
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);

            // Clears the reference but keeps the map entry, so the caption loop in
            // onOptionsItemSelected sees null for this position.
            WeakReference<Fragment> ref = fragmentCache.get(position);
            if(ref != null)
            {
                ref.clear();
            }
        }

        @Override
        public Fragment getItem (int position)
        {
            Fragment fragment = null;

            Resources res = getResources();
            if(res != null)
            {
                // All three arrays are indexed by the same position, so each must be at least as
                // long as the file array, which sets getCount.
                final String[] photoFiles = res.getStringArray(R.array.Gallery223933_photo_files);
                final String[] photoTitles = res.getStringArray(R.array.Gallery223933_photo_titles);
                final String[] photoCaptions = res.getStringArray(R.array.Gallery223933_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null)
                {
                    // For example, file name "a.jpg" becomes the asset path
                    // "Gallery223933/gallery_1058238_811354_223933/a.jpg", the same prefix
                    // getPhotoPath uses.
                    String fileName = "Gallery223933/gallery_1058238_811354_223933/" + photoFiles[position];
                    // The caption flag at creation time is passed in, so a newly created page
                    // matches the current toggle.
                    fragment = PhotoViewerFragment.newInstance(fileName, photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
                }
            }
            return fragment;
        }

        @Override
        public int getCount ()
        {
            // The page count is the length of the file array, read from resources on every call.
            return getResources().getStringArray(R.array.Gallery223933_photo_files).length;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Items are inflated first and then removed when their feature is off; share is added in
        // code so it can be forced into the action bar.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if(menu != null)
        {
            if (!captionsEnabled)
            {
                menu.removeItem(R.id.captions);
            }
            if(!wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled)
        {
            MenuItem shareMI = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
            if (shareMI != null)
            {
                // SHOW_AS_ACTION_ALWAYS keeps share as a visible action icon rather than placing
                // it in the overflow menu.
                shareMI.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMI.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        boolean result = true;

        int itemId = item.getItemId();
        switch(itemId)
        {
            case R.id.captions:
            {
                // The flag flips once. The current page is updated with animation, and every other
                // cached fragment is updated without it.
                captionsVisible = !captionsVisible;
                int currentItem = viewPager.getCurrentItem();
                setFragmentCaptions(currentItem, captionsVisible, true);
                // Positions with no entry or a cleared reference give null and are skipped;
                // fragments created later pick up the new value in getItem.
                for (int i = 0; i < pagerAdapter.getCount(); i++)
                {
                    WeakReference<Fragment> ref = pagerAdapter.fragmentCache.get(i);
                    PhotoViewerFragment frag = (PhotoViewerFragment)((ref != null) ? ref.get() : null);

                    if (i != currentItem)
                    {
                        if (frag != null)
                        {
                            frag.setCaptionsVisible(captionsVisible, false);
                        }
                    }
                }
            }
            break;
            case R.id.set_as_wallpaper:
            {
                // Wallpaper requests always go through the permission check first.
                checkPermissionThenSetWallpaper();
            }
            break;
            case R.id.share:
            {
                // createShareChooser returns null when sharing is off or the asset copy failed,
                // and in that case nothing is started.
                Intent intent = createShareChooser(viewPager.getCurrentItem());
                if (intent != null)
                {
                    startActivity(intent);
                }
            }
            break;
            default:
            {
                result = super.onOptionsItemSelected(item);
            }
            break;
        }
        return result;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result = true;

        // Context menu actions apply to the page currently shown in the pager.
        int position = viewPager.getCurrentItem();
        if (position != -1)
        {
            int groupId = item.getGroupId();
            // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share.
            // Group 2 is consumed with no action.
            switch (groupId)
            {
                case 1:
                {
                    // The flags are checked again here even though the items are only added when
                    // enabled.
                    if (wallpaperEnabled)
                    {
                        checkPermissionThenSetWallpaper();
                    }
                }
                break;
                case 2:
                {
                }
                break;
                case 3:
                {
                    if (shareEnabled)
                    {
                        Intent intent = createShareChooser(position);
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                }
                break;
                default:
                {
                    result = super.onContextItemSelected(item);
                }
                break;
            }
        }
        else
        {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Set to true just before a direct setStream and reset on IOException. The chooser route never
     * sets it, so no toast follows that route.
     */
    private boolean wallpaperSetPending = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Shows the success toast only for a pending request, then clears the flag so later wallpaper
     * changes made elsewhere show nothing.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (wallpaperSetPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * When permission is already granted, the current page is set as wallpaper at once. Otherwise
     * a permission request is made, with a rationale dialog first when the system asks for one,
     * and onRequestPermissionsResult resumes with code 2.
     */
    private void checkPermissionThenSetWallpaper()
    {
        permissionRequestCode = 2;
        int permission = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if( permission != PackageManager.PERMISSION_GRANTED )
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                final String requestMessage = getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener requestListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only the positive button sends the request; cancel dismisses the dialog
                        // without asking.
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                ActivityCompat.requestPermissions(Gallery223933_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            }
                            break;
                            default:
                            {}
                            break;
                        }
                    }
                };

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(requestMessage).setPositiveButton(android.R.string.ok, requestListener).setNegativeButton(android.R.string.cancel, requestListener).create().show();
            }
            else
            {
                // The literal 2 is the same code that onRequestPermissionsResult handles.
                ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        }
        else
        {
            setAsWallpaper( viewPager.getCurrentItem() );
        }
    }

    /**
     * Returns "" for a position outside the array or an empty name; for example, position 5 with
     * five names gives "". Callers test the result against "".
     */
    private String getPhotoPath(int position)
    {
        String fileName = "";

        String[] photoNames = getResources().getStringArray(R.array.Gallery223933_photo_files);

        if((position >= 0) && (position < photoNames.length) && (!"".equals(photoNames[position])))
        {
            fileName = "Gallery223933/gallery_1058238_811354_223933/" + photoNames[position];
        }

        return fileName;
    }

    private void setAsWallpaper(int position)
    {
        if(wallpaperEnabled)
        {
            // Before Gingerbread, and when WallpaperFallback does not ask for a chooser, the asset
            // is streamed straight to the wallpaper manager. Otherwise it is copied to storage and
            // a chooser is offered.
            if((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperFallback.useChooser()))
            {
                String fileName = getPhotoPath(position);
                if(fileName != "")
                {
                    try
                    {
                        AssetManager assetManager = getResources().getAssets();
                        // The flag is raised before the stream opens so the wallpaper-changed
                        // broadcast shows the toast; the catch lowers it again.
                        wallpaperSetPending = true;
                        InputStream is = assetManager.open(fileName);
                        WallpaperManager.getInstance(this).setStream(is);
                        is.close();

                        getString(R.string.Gallery223933_activity_title);
                    }
                    catch (IOException e)
                    {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else
            {
                if(wallpaperEnabled)
                {
                    String fileName = getPhotoPath(position);
                    if(fileName != "")
                    {
                        // Copies the asset into public pictures storage under a unique "wallpaper"
                        // name; the path of the returned file URI is then looked up in MediaStore.
                        Uri fileUri = copyPhotoToStorage(position, wallpaperEnabled);

                        File file = new File(fileUri.getPath());
                        String filePath = file.getAbsolutePath();

                        Uri imageUri = null;
                        // Check for existing Files entry
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { filePath }, null);
                        // A row whose DATA column matches the absolute path is reused, with its id
                        // appended to the content URI (id 42 gives ".../42"). Otherwise a new row
                        // is inserted, but only if the file exists.
                        if (cursor != null && cursor.moveToFirst())
                        {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        }
                        else if (file.exists())
                        {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null)
                        {
                            cursor.close();
                        }

                        if(imageUri != null)
                        {
                            // ACTION_ATTACH_DATA with an image type lets the user pick an app to
                            // apply the image, for example as wallpaper.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Grant the receiving app temporary access to the image
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getString(R.string.Gallery223933_activity_title);

                            try
                            {
                                startActivity(chooser);
                            }
                            catch (ActivityNotFoundException ex)
                            {
                                // When no activity handles the chooser, WallpaperFallback is
                                // launched if it has one; otherwise the asset is streamed
                                // directly, as on the pre-Gingerbread route.
                                if(WallpaperFallback.hasFallback())
                                {
                                    WallpaperFallback.launchFallback(this);
                                }
                                else
                                {
                                    try
                                    {
                                        if (fileName != "")
                                        {
                                            try
                                            {
                                                AssetManager assetManager = getResources().getAssets();
                                                wallpaperSetPending = true;
                                                InputStream is = assetManager.open(fileName);
                                                WallpaperManager.getInstance(this).setStream(is);
                                                is.close();

                                                getString(R.string.Gallery223933_activity_title);
                                            }
                                            catch (IOException e)
                                            {
                                                wallpaperSetPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch(NullPointerException ex2) {}
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the asset into the app's private files directory and shares it through a FileProvider
     * URI with read access granted. Any exception during the copy makes this return null.
     */
    private Intent createShareIntent(int position)
    {
        if (shareEnabled)
        {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String fileName = getPhotoPath(position);
            if (fileName != "")
            {
                // With no dot, lastIndexOf returns -1 and substring throws. This is above the try
                // below, so the exception reaches the caller.
                String filenameExtension = fileName.substring(fileName.lastIndexOf("."));
                // The name is the current time in milliseconds plus the asset's extension; for
                // example, 12345 and ".png" give "12345.png", so each share writes a new file.
                String outputName = Long.toString(System.currentTimeMillis()) + filenameExtension;

                File file=new File(getFilesDir(),outputName);

                try
                {
                    InputStream in = getAssets().open(fileName);
                    byte[] buffer = new byte[1024];
                    int bytesRead = -1;

                    FileOutputStream fout = new FileOutputStream(file);

                    // Copies in 1 KB chunks until read returns 0 or -1.
                    while ((bytesRead = in.read(buffer, 0, buffer.length)) > 0)
                        fout.write(buffer, 0, bytesRead);

                    fout.close();
                    in.close();

                    // The authority is the package name plus ".provider", and a FileProvider must
                    // be declared under that authority for this call to succeed.
                    Uri shareUri = FileProviderWrapper.getUriForFile(getApplicationContext(), (getPackageName()+".provider"), file);

                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    return shareIntent;
                }
                catch (Exception ex)
                {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a chooser titled by share_using. Returns null when sharing is off
     * or createShareIntent failed.
     */
    private Intent createShareChooser(int position)
    {
        Intent chooserIntent = null;
        if (shareEnabled)
        {
            Intent shareIntent = createShareIntent(position);
            if(shareIntent != null)
            {
                chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return chooserIntent;
    }

    /**
     * Copies the asset to a uniquely named file in a folder under public Pictures and asks the
     * media scanner to index it. The file URI is returned even when the copy fails, because
     * failures are only printed.
     */
    private Uri copyPhotoToStorage(int index, boolean forWallpaper)
    {
        Uri fileUri = null;

        String assetPath = getPhotoPath(index);
        if(assetPath != "")
        {
            // Parsing is used only to take the last path segment; for example, ".../a.jpg" yields
            // "a.jpg".
            Uri assetPathUri = Uri.parse(assetPath);
            if(assetPathUri != null)
            {
                String assetFilename = assetPathUri.getLastPathSegment();
                String newNameBase = "image";
                String newNameExt = ".jpg";

                // In wallpaper mode the base name becomes "wallpaper" with the asset's extension,
                // so "a.png" gives "wallpaper.png". Otherwise the asset file name is the base.
                if (forWallpaper)
                {
                    newNameBase = "wallpaper";

                    if ((assetFilename != null) && (! "".equals(assetFilename)))
                    {
                        newNameExt = assetFilename.substring(assetFilename.lastIndexOf("."));

                    }
                }
                else
                {
                    if ((assetFilename != null) && (! "".equals(assetFilename)))
                    {
                        newNameBase = assetFilename;

                        newNameExt = assetFilename.substring(assetFilename.lastIndexOf("."));
                    }
                }

                File file = null;
                File outputDir = null;
                String outputPath = null;

                // From Froyo on, the public Pictures directory comes from the API; older builds
                // build the same location from the external storage root. Both end in the same
                // subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cute Wallpaper");
                }
                else
                {
                    outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cute Wallpaper");
                }

                if (outputDir != null)
                {
                    if (!outputDir.exists())
                    {
                        outputDir.mkdirs();
                    }

                    String filesDir = outputDir.getAbsolutePath();
                    if (filesDir != null)
                    {
                        outputPath = buildUniqueFilePath(filesDir, newNameBase, newNameExt);
                    }
                }
                if (outputPath != null)
                {
                    fileUri = Uri.parse(outputPath);
                    if (fileUri != null)
                    {
                        file = new File(fileUri.getPath());
                    }
                }

                if (file != null)
                {
                    try
                    {
                        // openFd only works for assets stored uncompressed in the package;
                        // otherwise it throws an IOException, which the catch below prints.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(afd, file);

                        // The scan broadcast makes the new file visible to gallery apps and
                        // MediaStore.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(scanIntent);
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return fileUri;
    }

    private static String buildUniqueFilePath(String filesDir, String filenameBase, String filenameExt)
    {
        String outputFilename = filenameBase + filenameExt;

        File file = new File(filesDir, outputFilename);

        int x = 0;
        while (file.exists())
        {
            x++;
            outputFilename = filenameBase + x + filenameExt;
            file = new File(filesDir, outputFilename);
        }

        return "file://" + filesDir + File.separator + outputFilename;
    }

    /**
     * Copies with an 8 KB buffer, prints any IOException and rethrows it. The finally block closes
     * the input and then the output, and closing the buffered output flushes its remaining bytes.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try
        {
            byte[] buffer = new byte[8192]; // use 8k buffer
            int read;

            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while ((read = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, read);
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            throw ex;
        }
        finally
        {
            try
            {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // During a swipe, the page at position and the page after it are both partly visible, so
        // both are updated without animation. position + 1 past the last page is ignored by the
        // range check.
        setFragmentCaptions(position, captionsVisible, false);
        setFragmentCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position)
    {
        viewPager.e = null;

        setFragmentCaptions(position, captionsVisible, false);
    }

    /**
     * Out-of-range positions are ignored. instantiateItem returns the live fragment for the
     * position, or creates one through getItem.
     */
    private void setFragmentCaptions(int position, boolean visible, boolean animate)
    {
        if((position >= 0) && (position < pagerAdapter.getCount()))
        {
            PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (frag != null)
            {
                frag.setCaptionsVisible(visible, animate);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode , String[] permissions , int[] grantResults)
    {
        switch (requestCode)
        {
            case 2 :
            {
                // Only one permission is requested, so checking the first result is enough; a
                // denial does nothing.
                if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setAsWallpaper(viewPager.getCurrentItem());
                }
            }
            break;
            default :
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out)
    {
        super.onSaveInstanceState(out);

        if (out != null)
        {
            // Saved under "CaptionState" and read back in onCreate and onRestoreInstanceState,
            // both defaulting to true.
            out.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle in)
    {
        if (in != null)
        {
            // Sets the same value onCreate already restored from the same bundle.
            captionsVisible = in.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(in);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Both items use item id 0, so onContextItemSelected tells them apart by group id only: 1
        // for wallpaper and 3 for share.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
        {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected int getThemeStyle()
    {
        // Each unpinned detail style is swapped for its pinned counterpart; any other style is
        // returned unchanged.
        int styleId = super.getThemeStyle();

        if (styleId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            styleId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (styleId == R.style.DetailOverrides_UnpinnedNoImage)
        {
            styleId = R.style.DetailOverrides_PinnedNoImage;
        }

        return styleId;
    }

    @Override
    protected final String getActivityTypeName()
    {
        return "Photo";
    }

    @Override
    protected boolean isContentActivity()
    {
        return true;
    }

    @Override
    public void reloadAds()
    {
        super.reloadAds();

        // Loads the banner into the same layout and placement as onCreate.
        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    @Override
    protected boolean matchesHelperSetting()
    {
        return activityHelper.matches(this, "none");
    }

    @Override
    protected void setContentLayout()
    {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTitle()
    {
        return getString(R.string.Gallery223933_activity_title);
    }

    @Override
    public String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

}
