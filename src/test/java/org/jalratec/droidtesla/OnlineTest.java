/*
 * Tests the account screen, the sign-in gate on the online features, and the online galleries,
 * details, comments, downloads, deletion and upload. They run against Firebase Auth, Firestore and
 * Storage, whose data sits in the app's private "firestore" and "storage" directories. Helpers
 * seed that data: signIn signs a name in through the account activity and returns the uid, share
 * stores a project file, its PNG preview and a Projects record, and stored reads the records back.
 * Firebase tasks and AsyncTasks finish through the main looper, so every wait goes through
 * waitUntil, which keeps idling it. Native graphics mode allows bitmaps to be compressed and
 * previews decoded.
 */
package org.jalratec.droidtesla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.jalratec.droidtesla.commands.toolbar.menu.MenuPopup;
import org.jalratec.droidtesla.electronics.ElementFactory;
import org.jalratec.droidtesla.firedb.model.Comment;
import org.jalratec.droidtesla.firedb.model.Project;
import org.jalratec.droidtesla.firedb.model.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Account, the sign-in gate and the online projects. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineTest {

    /**
     * Every test begins after a first start with the EULA accepted.
     */
    private final ActivityMain main = MainMenuTest.start();

    private Intent click(int button) {
        return MainMenuTest.click(main, button);
    }

    /** Runs the main looper (and its frames) until done holds; the stand-ins and AsyncTasks work off it. */
    static void waitUntil(BooleanSupplier done) {
        // Each round advances the looper by 20 ms of time and sleeps 10 ms of real time, so work
        // on other threads can post back; after 1500 rounds, about 15 seconds of sleep, the test
        // fails as timed out.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle after the condition holds lets the callbacks queued with the final result
        // run, such as adapter updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static <T> T result(Task<T> task) {
        // The task is awaited through the looper before getResult, which throws if the task
        // failed.
        waitUntil(task::isComplete);
        return task.getResult();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String signIn(String name) {
        ActivityAccount account = Robolectric.buildActivity(ActivityAccount.class).setup().get();
        ((EditText) account.findViewById(R.id.account_name)).setText(name);
        // The user is read straight after the click, so sign-in must have finished within it; for
        // an empty name there would be no current user here.
        account.findViewById(R.id.account_sign_in).performClick();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static List<Project> stored(Query query) {
        List<Project> list = new ArrayList<>();
        // The query is awaited, and each document is mapped onto Project.
        for (DocumentSnapshot doc : result(query.get())) {
            list.add(doc.toObject(Project.class));
        }
        return list;
    }

    static Query projects() {
        return FirebaseFirestore.getInstance().collection("Projects");
    }

    /** A project shared by the user uid: its file, its preview and its record on the (local) server. */
    static void share(String uid, String id, String type, boolean isPublic, long age, String version) {
        // The file is stored as uid/id and the preview as uid/id.png, and the record's timestamp
        // is now minus age in milliseconds, so a larger age means an older project; for example,
        // a1 is 59000 ms old and a5 is 55000 ms old.
        StorageReference dir = FirebaseStorage.getInstance().getReference().child(uid);
        result(dir.child(id).putStream(new ByteArrayInputStream("<project tesla_version=\"5.0\"/>".getBytes())));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The preview is an 8 by 6 ARGB bitmap compressed to PNG at quality 100.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        result(dir.child(id + ".png").putStream(new ByteArrayInputStream(png.toByteArray())));
        result(FirebaseFirestore.getInstance().collection("Projects").add(new Project(type, uid, id, "Title " + id,
                "About " + id, isPublic, System.currentTimeMillis() - age, 0, 0, 0.0, version)));
    }

    private ActivityWeb openWeb() {
        // The web activity is built from the Online button's intent, which is null unless someone
        // is signed in.
        return Robolectric.buildActivity(ActivityWeb.class, click(MainMenuTest.ONLINE)).setup().get();
    }

    private static RecyclerView gallery(android.app.Activity web, int id) {
        return web.findViewById(id);
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // An empty string stands for a view not yet present, such as the details in the two-pane
        // frame before they are shown.
        return view == null ? "" : view.getText().toString();
    }

    private static String titles(RecyclerView gallery) {
        String s = "";
        for (int i = 0; i < gallery.getChildCount(); i++) {
            // Only children currently attached to the RecyclerView are read, each title followed
            // by ";".
            s += ((TextView) gallery.getChildAt(i).findViewById(R.id.title)).getText() + ";";
        }
        return s;
    }

    @Test
    public void accountSignsInAndOut() {
        Intent intent = click(MainMenuTest.ACCOUNT);
        assertEquals(ActivityAccount.class.getName(), intent.getComponent().getClassName());
        ActivityAccount account = Robolectric.buildActivity(ActivityAccount.class, intent).setup().get();
        assertEquals(main.getString(R.string.account_signed_out),
                ((TextView) account.findViewById(R.id.account_status)).getText().toString());
        account.findViewById(R.id.account_sign_in).performClick();
        // An empty name is refused with a toast and leaves no signed-in user.
        assertEquals(main.getString(R.string.account_enter_name), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        ((EditText) account.findViewById(R.id.account_name)).setText(" Ada ");
        account.findViewById(R.id.account_sign_in).performClick();
        assertTrue(account.isFinishing());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Ada", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        User user = result(FirebaseFirestore.getInstance().collection("Users").document(uid).get()).toObject(User.class);
        assertEquals("Ada", user.getUsername());

        // Reopening the account screen shows the signed-in name, and signing out resets the user
        // and the status text.
        account = Robolectric.buildActivity(ActivityAccount.class, click(MainMenuTest.ACCOUNT)).setup().get();
        assertEquals(main.getString(R.string.account_signed_in_as, "Ada"),
                ((TextView) account.findViewById(R.id.account_status)).getText().toString());
        account.findViewById(R.id.account_sign_out).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(main.getString(R.string.account_signed_out),
                ((TextView) account.findViewById(R.id.account_status)).getText().toString());
    }

    @Test
    public void onlineButtonIsGatedBySignIn() {
        // When no one is signed in, the button launches nothing and shows a dialog whose positive
        // button opens the account screen.
        assertNull(click(MainMenuTest.ONLINE));
        assertEquals(main.getString(R.string.set_up_a_account_browse), shadowOf(latestDialog()).getMessage());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityAccount.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        signIn("Ada");
        assertEquals(ActivityWeb.class.getName(), click(MainMenuTest.ONLINE).getComponent().getClassName());
    }

    @Test
    public void galleriesListTheirCategoryFourAPageWithPreviews() {
        String bob = signIn("Bob");
        // Bob shares five public ANALOG projects, a1 oldest and a5 newest, plus a private DIGITAL
        // one; Ada shares a private MIX project and a public subcircuit.
        for (int i = 1; i <= 5; i++) {
            share(bob, "a" + i + ".xml", "ANALOG", true, 60000 - i * 1000, "5.0");
        }
        share(bob, "private.xml", "DIGITAL", false, 1000, "5.0");
        String ada = signIn("Ada");
        share(ada, "mine.xml", "MIX", false, 500, "5.0");
        share(ada, "sub.xml", "SUBCIRCUITS", true, 400, "5.0");

        ActivityWeb web = openWeb();
        RecyclerView latest = gallery(web, R.id.gallery_lates), analog = gallery(web, R.id.gallery_analog);
        // Each gallery loads four items per page.
        waitUntil(() -> latest.getAdapter().getItemCount() == 4 && analog.getAdapter().getItemCount() == 4);
        // Latest puts the newest public projects first, whatever their category: sub.xml (400 ms)
        // before a5 (55000 ms) and a4 (56000 ms). The gallery leaves out Ada's private mine.xml,
        // and Analog starts with the oldest, a1.
        assertTrue(titles(latest), titles(latest).startsWith("sub.xml;a5.xml;a4.xml;"));
        assertTrue(titles(analog), titles(analog).startsWith("a1.xml;a2.xml;"));
        // Private projects stay out of the category galleries, so Digital and Mix are empty, while
        // My circuits holds both of Ada's projects, public or not.
        assertEquals(0, gallery(web, R.id.gallery_digital).getAdapter().getItemCount());
        assertEquals(0, gallery(web, R.id.gallery_mix).getAdapter().getItemCount());
        assertEquals(1, gallery(web, R.id.gallery_subcircuits).getAdapter().getItemCount());
        assertEquals(2, gallery(web, R.id.gallery_my_circuits).getAdapter().getItemCount());

        // Scrolling to the end loads the next page, bringing Analog to its 5 and Latest to its 6
        // public projects. A further scroll adds nothing, even after a whole query round trip has
        // been awaited.
        analog.scrollBy(1000, 0);
        latest.scrollBy(1000, 0);
        waitUntil(() -> analog.getAdapter().getItemCount() == 5 && latest.getAdapter().getItemCount() == 6);
        analog.scrollBy(1000, 0);
        result(projects().get());
        assertEquals(5, analog.getAdapter().getItemCount());

        // The preview image is loaded asynchronously from storage, so the drawable appears only
        // later.
        ImageView preview = gallery(web, R.id.gallery_subcircuits).getChildAt(0).findViewById(R.id.snapshot);
        waitUntil(() -> preview.getDrawable() != null);
    }

    @Test
    public void detailsCommentDownloadAndDeleteInOnePane() {
        String ada = signIn("Ada");
        share(ada, "rc.xml", "ANALOG", true, 1000, "5.0");
        // The single stored record's document id is needed to reach its Comments subcollection.
        String doc = result(projects().get()).iterator().next().getId();
        // A comment from another user, rated 3, is seeded directly into the subcollection.
        result(FirebaseFirestore.getInstance().collection("Projects").document(doc).collection("Comments")
                .add(new Comment("bob", "Bob", "Works", 3f, 1000L)));

        ActivityWeb web = openWeb();
        RecyclerView analog = gallery(web, R.id.gallery_analog);
        waitUntil(() -> analog.getChildCount() == 1);
        // In portrait, a click starts ActivityWebView with the category under download_category,
        // and the details are built from that intent.
        analog.getChildAt(0).performClick();
        Intent intent = shadowOf(web).getNextStartedActivity();
        assertEquals("ANALOG", intent.getStringExtra("download_category"));
        ActivityWebView details = Robolectric.buildActivity(ActivityWebView.class, intent).setup().get();
        TextView author = details.findViewById(R.id.author_projects);
        waitUntil(() -> "Ada".equals(author.getText().toString()));
        assertEquals("Title rc.xml", ((TextView) details.findViewById(R.id.title_project)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.sub_analog).getVisibility());
        // The delete button is visible here because Ada shares and views her own project; in the
        // two-pane test Ada views Bob's project and it is gone.
        assertEquals(View.VISIBLE, details.findViewById(R.id.button_delete_project).getVisibility());
        assertEquals("1 ratings (3.0 average)", ((TextView) details.findViewById(R.id.ratings_projects)).getText().toString());

        ListView list = details.findViewById(R.id.comments);
        // Comments are fetched only when this button is pressed; the list has a header, so the
        // wrapped adapter is the one counted.
        details.findViewById(R.id.download_comments_text).performClick();
        waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);

        // The second dialog opens prefilled with Ada's first comment, and saving it replaces that
        // comment, so only "Better" with rating 4 remains under her user_key.
        for (String text : new String[]{"Nice", "Better"}) {
            details.findViewById(R.id.button_comment_project).performClick();
            waitUntil(() -> latestDialog() != null && latestDialog().findViewById(R.id.rating) != null
                    && latestDialog().isShowing());
            EditText comment = latestDialog().findViewById(R.id.comment);
            assertEquals(text.equals("Nice") ? "" : "Nice", comment.getText().toString());
            ((RatingBar) latestDialog().findViewById(R.id.rating)).setRating(4);
            comment.setText(text);
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForToast(main.getString(R.string.comment_added));
            ShadowToast.reset();
        }
        List<Comment> mine = new ArrayList<>();
        for (DocumentSnapshot d : result(FirebaseFirestore.getInstance().collection("Projects").document(doc)
                .collection("Comments").whereEqualTo("user_key", ada).get())) {
            mine.add(d.toObject(Comment.class));
        }
        assertEquals(1, mine.size());
        assertEquals("Better", mine.get(0).comment);
        assertEquals(4f, mine.get(0).rating, 0);
        // Rewriting a comment changes the project's sum, not its count.
        assertEquals(2, stored(projects()).get(0).ratings);
        // The sum is the seeded 3 plus Ada's 4; had the first rating been added again it would be
        // 3 + 4 + 4 = 11.
        assertEquals(7.0, stored(projects()).get(0).rating_sum, 0);
        // The server fails the write: the user is told so, not that the comment was added.
        details.findViewById(R.id.button_comment_project).performClick();
        waitUntil(() -> latestDialog().findViewById(R.id.rating) != null && latestDialog().isShowing());
        // Swapping the Comments data file for a directory makes the store's write fail, which has
        // to surface as comment_uploading_failed.
        File comments = new File(details.getDir("firestore", 0), "Projects/" + doc + "/Comments.json");
        assertTrue(comments.delete() && comments.mkdir());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(main.getString(R.string.comment_uploading_failed));

        // A second download of the same name is saved as "rc.xml (1)" rather than overwriting, and
        // each toast ends with the saved path.
        for (String name : new String[]{"rc.xml", "rc.xml (1)"}) {
            details.findViewById(R.id.button_download_project).performClick();
            waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("/Download/" + name));
            assertTrue(new File(details.getFilesDir(), "Download/" + name).exists());
        }
        // Each download also raises the record's download counter, which reaches 2.
        waitUntil(() -> stored(projects()).get(0).downloads == 2);

        // After confirmation the record is removed, the details finish, and the gallery in
        // ActivityWeb drops the item.
        details.findViewById(R.id.button_delete_project).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(main.getString(R.string.project_deleted));
        assertTrue(details.isFinishing());
        assertTrue(stored(projects()).isEmpty());
        assertEquals(0, analog.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "land")
    public void twoPaneDetailsDownloadSubcircuitsAndRefuseNewerVersions() {
        String bob = signIn("Bob");
        signIn("Ada");
        share(bob, "chip.xml", "SUBCIRCUITS", true, 2000, "5.0");
        share(bob, "future.xml", "MIX", true, 1000, "9.0");
        ActivityWeb web = openWeb();
        View frame = web.findViewById(R.id.project_details_frame_layout);
        RecyclerView subcircuits = gallery(web, R.id.gallery_subcircuits), mix = gallery(web, R.id.gallery_mix);
        waitUntil(() -> subcircuits.getChildCount() == 1 && mix.getChildCount() == 1);

        subcircuits.getChildAt(0).performClick();
        waitUntil(() -> "Bob".equals(text(frame, R.id.author_projects)));
        assertNull(shadowOf(web).getNextStartedActivity());
        // A shown pane has a positive width, and Ada viewing Bob's project gets no delete button.
        assertTrue(frame.getLayoutParams().width > 0);
        assertEquals(View.GONE, frame.findViewById(R.id.button_delete_project).getVisibility());
        frame.findViewById(R.id.button_download_project).performClick();
        // Subcircuits are saved under Subcircuits rather than Download.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("/Subcircuits/chip.xml"));
        assertTrue(new File(web.getFilesDir(), "Subcircuits/chip.xml").exists());

        mix.getChildAt(0).performClick();
        waitUntil(() -> "Title future.xml".equals(text(frame, R.id.title_project)));
        // A project made with 9.0, newer than this app's 5.0, is refused on the spot with the
        // update_app toast, and nothing is written.
        frame.findViewById(R.id.button_download_project).performClick();
        assertEquals(main.getString(R.string.update_app), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(web.getFilesDir(), "Download/future.xml").exists());

        // The back key closes the pane first, reporting it handled and setting the frame width
        // back to 0.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, frame.getLayoutParams().width);
    }

    private MenuPopup upload(ActivityWorkspace workspace) {
        workspace.findViewById(R.id.command_show_menu).performClick();
        // The popup is read through reflection from the menu button's private "menu" field, and
        // its upload entry is then clicked.
        MenuPopup popup = ReflectionHelpers.getField(workspace.findViewById(R.id.command_show_menu), "menu");
        popup.getContentView().findViewById(R.id.menu_upload_project).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return popup;
    }

    private String uploadRefusal(ActivityWorkspace workspace) {
        upload(workspace);
        // A refused upload starts no activity and explains itself in a dialog, whose message is
        // returned.
        assertNull(shadowOf(workspace).getNextStartedActivity());
        return shadowOf(latestDialog()).getMessage().toString();
    }

    @Test
    public void uploadRefusesSignedOutEmptyOrUnsavedProjects() {
        // Refusals come in this order: signed out, then a single resistor counts as an empty
        // project, then two resistors not yet saved.
        ActivityWorkspace workspace = Robolectric.buildActivity(ActivityWorkspace.class, click(MainMenuTest.BACK)).setup().get();
        TApp.getTApp().startNewInvodeAndWait(true);
        assertEquals(main.getString(R.string.set_up_a_account_upload), uploadRefusal(workspace));
        signIn("Ada");
        TApp.getTApp().addWidget(ElementFactory.getElement("Resistor"), 100f, 100f);
        assertEquals(main.getString(R.string.empty_project), uploadRefusal(workspace));
        TApp.getTApp().addWidget(ElementFactory.getElement("Resistor"), 200f, 100f);
        assertEquals(main.getString(R.string.save_project_first), uploadRefusal(workspace));
    }

    private ActivityUpload uploadForm(Intent intent) {
        ActivityUpload form = Robolectric.buildActivity(ActivityUpload.class, intent).setup().get();
        // The form shows a dialog while it loads, and waiting until it is hidden means the fields
        // are filled.
        waitUntil(() -> !latestDialog().isShowing());
        return form;
    }

    @Test
    public void uploadFromTheWorkspaceMenuThenUpdateIt() {
        String ada = signIn("Ada");
        ActivityWorkspace workspace = Robolectric.buildActivity(ActivityWorkspace.class, click(MainMenuTest.BACK)).setup().get();
        TApp.getTApp().startNewInvodeAndWait(true);
        TApp.getTApp().addWidget(ElementFactory.getElement("Resistor"), 100f, 100f);
        TApp.getTApp().addWidget(ElementFactory.getElement("Resistor"), 200f, 100f);
        File file = new File(workspace.getFilesDir(), "rc.xml");
        // Once the project is saved to a file, the upload starts ActivityUpload with the file's
        // name and absolute path.
        TApp.getTApp().saveProject(file.getAbsolutePath(), new TaskListenerDefault(workspace), true, true);
        upload(workspace);
        Intent intent = shadowOf(workspace).getNextStartedActivity();
        assertEquals("rc.xml", intent.getStringExtra(ActivityUpload.FILE_NAME));
        assertEquals(file.getAbsolutePath(), intent.getStringExtra(ActivityUpload.FILE_PATH));

        ActivityUpload form = uploadForm(intent);
        EditText title = form.findViewById(R.id.tv_short_description), description = form.findViewById(R.id.et_description);
        // The title is prefilled with the file name; a blank title is refused first, then a
        // missing description.
        assertEquals("rc.xml", title.getText().toString());
        title.setText(" ");
        form.findViewById(R.id.button_ok).performClick();
        assertEquals(main.getString(R.string.please_enter_title), ShadowToast.getTextOfLatestToast());
        title.setText("RC filter");
        form.findViewById(R.id.button_ok).performClick();
        assertEquals(main.getString(R.string.please_enter_description), ShadowToast.getTextOfLatestToast());
        description.setText("A low-pass filter");
        ((Spinner) form.findViewById(R.id.spinner_type_circuit)).setSelection(1);
        form.findViewById(R.id.button_ok).performClick();
        waitForToast(main.getString(R.string.project_uploaded_successfully));
        assertTrue(form.isFinishing());

        Project stored = stored(projects()).get(0);
        assertEquals("RC filter", stored.title);
        assertEquals("DIGITAL", stored.circuit_type);
        assertEquals(ada, stored.user_key);
        assertTrue(stored.is_public);
        // Stored files sit under the app's private "storage" directory, in a folder named after
        // the uid.
        File blobs = new File(workspace.getDir("storage", Context.MODE_PRIVATE), ada);
        assertTrue(new File(blobs, "rc.xml").length() > 0 && new File(blobs, "rc.xml.png").length() > 0);
        // The local server keeps its data out of the files dir, which the file manager shows.
        File files = workspace.getFilesDir();
        assertFalse(new File(files, "storage").exists() || new File(files, "firestore").exists());
        ActivityWeb web = openWeb();
        waitUntil(() -> gallery(web, R.id.gallery_digital).getChildCount() == 1
                && gallery(web, R.id.gallery_lates).getChildCount() == 1);

        // Reopening the form with the same intent loads the stored title, description and
        // category, and submitting a new title updates that record instead of adding a second one.
        form = uploadForm(intent);
        title = form.findViewById(R.id.tv_short_description);
        assertEquals("RC filter", title.getText().toString());
        assertEquals("A low-pass filter", ((EditText) form.findViewById(R.id.et_description)).getText().toString());
        assertEquals("DIGITAL", ((Spinner) form.findViewById(R.id.spinner_type_circuit)).getSelectedItem());
        title.setText("RC low-pass");
        form.findViewById(R.id.button_ok).performClick();
        waitUntil(form::isFinishing);
        List<Project> all = stored(projects());
        assertEquals(1, all.size());
        assertEquals("RC low-pass", all.get(0).title);
    }
}
