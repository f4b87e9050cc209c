// Stand-in for EasyPhotos (com.huantansheng.easyphotos, not served): start() opens the system
// picker (ACTION_GET_CONTENT, images, and videos too after setVideo(true); several items when the
// count allows) through an activity result of a headless fragment, and hands the picked items to
// the callback as Photos (onResult), or calls onCancel when nothing was picked.
package com.huantansheng.easyphotos.Builder;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Unlike EasyPhotos, the count is not enforced while the user chooses, and a Photo's path may name
 * a private copy under the app cache rather than the shared media file.
 */
public class AlbumBuilder {
    private static final String TAG = "EasyPhotos";

    private final FragmentActivity activity;
    private boolean originalChecked;
    private boolean video;
    private int count = 1;

    public AlbumBuilder(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Used by the album's camera, which the system picker does not offer. */
    public AlbumBuilder setFileProviderAuthority(String authority) {
        return this;
    }

    /** The system picker has no original-size menu: isChecked is reported as isOriginal. */
    public AlbumBuilder setOriginalMenu(boolean isChecked, boolean usable, String unusableHint) {
        this.originalChecked = isChecked;
        return this;
    }

    public AlbumBuilder setVideo(boolean video) {
        this.video = video;
        return this;
    }

    /** The system picker has no puzzle menu. */
    public AlbumBuilder setPuzzleMenu(boolean puzzleMenu) {
        return this;
    }

    public AlbumBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public void start(SelectCallback callback) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (video) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            intent.setType("image/*");
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
        PickFragment fragment = new PickFragment();
        fragment.intent = intent;
        fragment.count = count;
        fragment.original = originalChecked;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /** Headless fragment that launches the picker and receives its result. */
    public static class PickFragment extends Fragment {
        Intent intent;
        int count;
        boolean original;
        SelectCallback callback;

        private final ActivityResultLauncher<Intent> launcher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPicked);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (intent == null) {
                // Re-created after the process was gone: the callback went with it.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            launcher.launch(intent);
        }

        private void onPicked(ActivityResult result) {
            ArrayList<Photo> photos = new ArrayList<>();
            Intent data = result.getData();
            if (result.getResultCode() == Activity.RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    // Items past count are dropped without notice: five picked with count 3 give
                    // three Photos, the first three in the picker's order.
                    for (int i = 0; i < clip.getItemCount() && photos.size() < count; i++) {
                        addPhoto(photos, clip.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    addPhoto(photos, data.getData());
                }
            }
            if (callback != null) {
                if (photos.isEmpty()) {
                    callback.onCancel();
                } else {
                    callback.onResult(photos, original);
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }

        private void addPhoto(ArrayList<Photo> photos, Uri uri) {
            if (uri == null) return;
            Context context = requireContext();
            ContentResolver resolver = context.getContentResolver();
            String name = uri.getLastPathSegment();
            long size = 0;
            String path = null;
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (nameIndex >= 0 && cursor.getString(nameIndex) != null) name = cursor.getString(nameIndex);
                    if (sizeIndex >= 0) size = cursor.getLong(sizeIndex);
                    if (dataIndex >= 0) path = cursor.getString(dataIndex);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "query " + uri + " failed: " + e);
            }
            if ("file".equals(uri.getScheme())) {
                path = uri.getPath();
            }
            // EasyPhotos makes no such copies; here each pick of a uri without a readable path
            // adds a new millisecond-prefixed file under cacheDir/easyphotos, and nothing here
            // deletes it.
            if (path == null || !new File(path).canRead()) {
                // No readable file behind the uri: the app reads photos by path, so keep a copy.
                path = copyToCache(context, uri, name);
                if (path == null) return;
                size = new File(path).length();
            }
            photos.add(new Photo(name, uri, path, size, resolver.getType(uri)));
        }

        private static String copyToCache(Context context, Uri uri, String name) {
            File dir = new File(context.getCacheDir(), "easyphotos");
            dir.mkdirs();
            File file = new File(dir, System.currentTimeMillis() + "_" + new File(String.valueOf(name)).getName());
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                if (in == null) return null;
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return file.getAbsolutePath();
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "copy " + uri + " failed: " + e);
                return null;
            }
        }
    }
}
