/*
 * Drives the picture flow through the gallery, the editor and the crop screen, and checks two
 * things: what reaches the backend, and what the gallery hands back. devicePictures must run
 * before any screen opens, so the gallery finds pictures in the media store. pickAndUpload goes
 * from the gallery to the editor, then passes results back in the reverse order of launch: first
 * from the editor to the gallery, then from the gallery to the screen that asked. The editor
 * copies pictures in the background, so copied has to succeed before its buttons are pressed.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.ixrilin.wishbeen.common.common.gallery.ImageCropActivity;
import com.ixrilin.wishbeen.common.common.gallery.ImageEditorActivity;
import com.ixrilin.wishbeen.common.common.gallery.ImageGalleryActivity;
import com.ixrilin.wishbeen.common.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

/** Jobs 35 and 39: picking, editing and uploading pictures. */
public class ImageTest extends AppTest {
    private static void devicePictures(int count) throws Exception {
        // The storage permissions are granted before the pictures are added, so the gallery can
        // read them when it opens.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        HostMediaStore.withPictures(RuntimeEnvironment.getApplication(), count);
    }

    /** The grid cell of the picture at the given place, the camera being the first cell. */
    private static void pickPicture(ImageGalleryActivity gallery, int index) {
        GridView grid = gallery.findViewById(R.id.layout_image_grid);
        // The grid fills its cells after layout, so getChildAt(index) can return null until the
        // child count is greater than index. Cell 0 is the camera, so index 1 is the first
        // picture.
        waitFor(() -> grid.getChildCount() > index);
        click(grid.getChildAt(index).findViewById(R.id.layout_photo));
    }

    private static void confirm(Activity screen) {
        // The casts hold only when the screen is a BaseActivity whose top bar is a
        // WishBeenDefaultActionBar. Its right-hand image is the button that confirms the screen.
        click(((com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar) ((com.ixrilin.wishbeen.common.base.BaseActivity) screen).getTopActionBar()).findViewById(R.id.img_actionBar_right));
    }

    /** A picture picked in the gallery and passed through the editor, handed back to the screen that asked for it. */
    static void pickAndUpload(Activity main, int picture) {
        // The gallery must already have been started from main, as the callers do by accepting a
        // dialog first.
        ImageGalleryActivity gallery = next(main, ImageGalleryActivity.class);
        pickPicture(gallery, picture);
        confirm(gallery);
        ImageEditorActivity editor = next(gallery, ImageEditorActivity.class);
        copied(editor);
        click(editor.findViewById(R.id.btn_done));
        // The editor's result goes to the gallery first, so the gallery can finish and then return
        // its own result to main.
        AppHost.returnResult(gallery, editor);
        AppHost.returnResult(main, gallery);
    }

    /** The editor once it shows the pictures, which it copies in the background before it edits them. */
    private static void copied(ImageEditorActivity editor) {
        // At least one zoomable image view in the editor's window marks the end of the background
        // copy.
        waitFor(() -> !findAll(editor.getWindow().getDecorView(), com.ixrilin.wishbeen.common.common.image.fresco.touchImage.FrescoZoomableImageView.class).isEmpty());
    }

    @Test
    public void theProfileAndCoverPicturesAreUploadedAndShown() throws Exception {
        // Three pictures means grid cells 1 and 2 hold pictures beyond the camera cell.
        devicePictures(3);
        MainActivity main = startLoggedIn("kim");
        click(main.findViewById(R.id.img_user_thumbnail));
        assertTrue(dialogText().contains(string(R.string.message_021)));
        // Tapping the thumbnail shows message_021 first; its positive button is what opens the
        // gallery.
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        pickAndUpload(main, 1);
        // The upload is asynchronous, so the test waits for an uploaded source path before reading
        // the width. The pictures are 64 pixels wide, so 64 shows the original size was kept.
        waitFor(() -> server.findUserByEmail("kim@example.com").path("profileImg").path("original").path("src").asText().contains("/uploads/"));
        assertEquals(64, server.findUserByEmail("kim@example.com").path("profileImg").path("original").path("width").asInt());

        click(main.findViewById(R.id.img_user_cover));
        assertTrue(dialogText().contains(string(R.string.message_077)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        pickAndUpload(main, 2);
        // The backImg field is awaited first, because path() on a missing field gives an empty
        // text rather than failing.
        waitFor(() -> server.findUserByEmail("kim@example.com").has("backImg"));
        assertTrue(server.findUserByEmail("kim@example.com").path("backImg").path("original").path("src").asText().contains("/uploads/"));
        waitFor(() -> main.findViewById(R.id.img_user_cover).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_user_cover).getVisibility());
    }

    @Test
    public void theGalleryKeepsItsLimitsAndTheEditorCrops() throws Exception {
        devicePictures(4);
        startApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class);
        // A multi-select gallery that counts 8 pictures as already chosen, so only 2 more fit
        // under the limit of 10.
        intent.putExtra("selectType", ImageGalleryActivity.SelectType.MULTI);
        intent.putExtra("alreadySelectedCnt", 8);
        ImageGalleryActivity gallery = start(ImageGalleryActivity.class, intent);
        // Confirming with nothing picked is refused with message_028.
        confirm(gallery);
        assertTrue(dialogText().contains(string(R.string.message_028)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);

        pickPicture(gallery, 1);
        pickPicture(gallery, 2);
        pickPicture(gallery, 3);
        // The third pick would make 11 pictures against the limit of 10 (8 + 3), so it is refused
        // with message_029 for 10. That leaves 2 paths for the editor.
        assertTrue(dialogText().contains(string(R.string.message_029, 10)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        confirm(gallery);

        ImageEditorActivity editor = next(gallery, ImageEditorActivity.class);
        ArrayList<String> picked = editor.getIntent().getStringArrayListExtra("listImagePath");
        assertEquals(2, picked.size());
        copied(editor);
        click(editor.findViewById(R.id.btn_crop));
        ImageCropActivity crop = next(editor, ImageCropActivity.class);
        // Pressing OK without moving the frame crops the first picture to the editor's starting
        // frame.
        tap(crop, string(R.string.ok));
        AppHost.returnResult(editor, crop);
        click(editor.findViewById(R.id.btn_done));
        AppHost.returnResult(gallery, editor);
        // The gallery finishes once the editor's result reaches it. Its result code and intent are
        // read only after that.
        waitFor(gallery::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(gallery).getResultCode());
        ArrayList<String> edited = Shadows.shadowOf(gallery).getResultIntent().getStringArrayListExtra("listImagePath");
        assertEquals(2, edited.size());
        // the first picture cropped to the editor's starting frame, a tenth in from each side; the second as it was
        StringBuilder sizes = new StringBuilder();
        for (String path : edited) {
            android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
            // inJustDecodeBounds fills outWidth and outHeight without decoding the pixels.
            size.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeFile(path, size);
            sizes.append(size.outWidth).append('x').append(size.outHeight).append(' ');
        }
        // Each source picture is 64x48, so the second path keeps that size and only the first
        // shows the crop.
        assertEquals("52x38 64x48 ", sizes.toString());
    }
}
