/*
 * Drives the app end to end in Robolectric through its real screens: the launcher, sign-up, login,
 * home, the profile picture, the friends list and both chats, against the Firebase instances that
 * the app gets from getInstance. Tests that need accounts make new ones through signUp with
 * nickname(), which appends nanoTime, so records left by other tests do not collide. Firebase
 * callbacks and Glide decoding finish asynchronously, so the helpers keep running the main looper
 * with idle. PASSWORDS holds each account's saved password, so that signIn can switch the current
 * user between accounts within one test. Colours are checked by sampling a pixel of the bitmap a
 * view shows.
 */
package com.velnedor.strangerchat.randomchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.velnedor.strangerchat.COM_VELNEDOR_FakeChatActivity;
import com.velnedor.strangerchat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

// The app, run from its screens as a user runs it.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class COM_VELNEDOR_AppTest {
    // The placeholders' colours.
    static final int MALE = 0x1E88E5, FK2 = 0x0D47A1, FEMALE = 0xD81B60, ONLINE = 0x43A047, OFFLINE = 0x9E9E9E;
    /**
     * Fill colour of the PNG that picture() writes, looked for wherever that picture is shown.
     */
    static final int PICTURE = 0xFFAA00;
    // Each account's password, as its sign-up saved it in the session.
    static final Map<String, String> PASSWORDS = new HashMap<>();

    // ---- start, sign-up, log in, home, log out

    @Test
    public void launcherRefusesAnEmptyNicknameAndOpensTheGenderScreen() {
        COM_VELNEDOR_MainActivity main = Robolectric.setupActivity(COM_VELNEDOR_MainActivity.class);
        // Blank after trimming counts as empty: no activity starts and the toast is shown.
        assertNull(startFromLauncher(main, "  "));
        assertEquals("Enter Nickname", ShadowToast.getTextOfLatestToast());

        Intent intent = startFromLauncher(main, "ann");
        assertEquals(COM_VELNEDOR_GenderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ann", intent.getStringExtra("name"));
    }

    @Test
    public void signUpWritesTheUserAndLandsOnHome() {
        String nickname = nickname("fay");
        // true picks female on the gender screen before Yes is answered.
        COM_VELNEDOR_HomeActivity home = signUp(nickname, true).get();

        assertEquals(nickname, text(home, R.id.userid));
        assertEquals(nickname + "@gmail.com\n female", text(home, R.id.userDetail));
        assertEquals(FEMALE, color(home.findViewById(R.id.imageProfile)));
        COM_VELNEDOR_User user = record(FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(nickname + "@gmail.com", user.getEmail());
        assertEquals("female", user.getGender());
        assertEquals("true", user.getStatus());
        // The record must not carry the password, although signUp finds it saved in the
        // preferences.
        assertNull(user.getPassword());
    }

    @Test
    public void genderScreenTogglesAsksAndGoesBack() {
        // The launcher's own intent is fed to the gender screen, as the system would deliver it.
        COM_VELNEDOR_GenderActivity gender = Robolectric.buildActivity(COM_VELNEDOR_GenderActivity.class,
                startFromLauncher(Robolectric.setupActivity(COM_VELNEDOR_MainActivity.class), "gil")).setup().get();
        ImageView male = gender.findViewById(R.id.tv1), female = gender.findViewById(R.id.tv2);
        // Each tap changes both images, so both are checked after every tap.
        female.performClick();
        assertEquals(0xAD1457, color(female));
        assertEquals(0xBBDEFB, color(male));
        male.performClick();
        assertEquals(0x1565C0, color(male));
        assertEquals(0xF8BBD0, color(female));

        gender.findViewById(R.id.next2).performClick();
        // Answering No closes the dialog and starts nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(gender).getNextStartedActivity());

        gender.findViewById(R.id.back2).performClick();
        assertTrue(gender.isFinishing());
    }

    @Test
    public void signUpIsRefusedForATakenNicknameOrWithoutConnection() {
        String nickname = nickname("tom");
        // The first sign-up takes the nickname, so the second try on a cleared phone must be
        // refused.
        signUp(nickname, false);

        COM_VELNEDOR_GenderActivity gender = genderScreen(nickname);
        answerYes(gender);
        assertEquals("Nickname already registered", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, gender.findViewById(R.id.signlay).getVisibility());
        assertNull(shadowOf(gender).getNextStartedActivity());

        // With no active network, the next sign-up must end in the connection toast instead.
        shadowOf(gender.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        gender = genderScreen(nickname("net"));
        answerYes(gender);
        assertEquals("Internet Require ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gender).getNextStartedActivity());
    }

    @Test
    public void savedSessionLogsInAndLogOutClearsIt() {
        String nickname = nickname("sam"), other = nickname("other");
        signUp(other, true);
        // genderScreen clears the preferences on each sign-up, so sam's session is the one left
        // saved while signIn(other) makes other the current user.
        signUp(nickname, false);
        signIn(other);
        // Different passwords mean that a login with the wrong account's password would fail.
        assertNotEquals(PASSWORDS.get(other), PASSWORDS.get(nickname));

        COM_VELNEDOR_MainActivity main = Robolectric.setupActivity(COM_VELNEDOR_MainActivity.class);
        // An empty nickname still reaches LoginActivity because the sign-up left first_login set.
        COM_VELNEDOR_LoginActivity login = start(COM_VELNEDOR_LoginActivity.class, startFromLauncher(main, ""));
        COM_VELNEDOR_HomeActivity home = start(COM_VELNEDOR_HomeActivity.class, shadowOf(login).getNextStartedActivity());
        assertTrue(login.isFinishing());
        // The saved user_id must match the uid that the login produced.
        assertEquals(prefs().getString("user_id", ""), FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(nickname, text(home, R.id.userid));
        assertEquals(MALE, color(home.findViewById(R.id.imageProfile)));

        home.findViewById(R.id.imgLogout).performClick();
        idle();
        // Logout wipes every preference key and writes the user's status as "false".
        assertTrue(prefs().getAll().isEmpty());
        assertEquals("false", record(FirebaseAuth.getInstance().getCurrentUser().getUid()).getStatus());
        assertLauncher(shadowOf(home).getNextStartedActivity());
        assertTrue(home.isFinishing());

        // A saved session with a wrong password must fail, show the toast and go back to the
        // launcher.
        prefs().edit().putBoolean("first_login", true).putString("email_id", nickname + "@gmail.com")
                .putString("password", "wrong").commit();
        login = start(COM_VELNEDOR_LoginActivity.class, startFromLauncher(main, ""));
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertLauncher(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void homeMarksTheUserOfflineWhenLeftAndBackGoesToTheLauncher() {
        ActivityController<COM_VELNEDOR_HomeActivity> home = signUp(nickname("bo"), false);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // pause().stop() drives the lifecycle as leaving the screen does; idle lets the status
        // write land.
        home.pause().stop();
        idle();
        assertEquals("false", record(uid).getStatus());
        home.start().resume();
        idle();
        assertEquals("true", record(uid).getStatus());

        home.get().findViewById(R.id.imgBAck).performClick();
        assertLauncher(shadowOf(home.get()).getNextStartedActivity());
        assertTrue(home.get().isFinishing());
    }

    // ---- profile picture

    @Test
    public void pickedPictureIsUploadedAndShownOnHome() throws Exception {
        COM_VELNEDOR_HomeActivity home = signUp(nickname("pia"), true).get();
        // A file that does not exist must fail the upload and toast before a real picture is
        // tried.
        pickImage(home, home.findViewById(R.id.imageProfile), Uri.fromFile(new File("/no/such.png")));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed "));

        pickImage(home, home.findViewById(R.id.imageProfile), picture());
        String url = prefs().getString("profile", "");
        // The stored URL points at a local address and is saved both in the preferences and in the
        // user record.
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        assertEquals(url, record(FirebaseAuth.getInstance().getCurrentUser().getUid()).getProfile());
        // Glide loads the URL off the main thread, so the colour is polled.
        assertEquals(PICTURE, waitForColor(home.findViewById(R.id.imageProfile), PICTURE));
    }

    // ---- find friends, chat, direct

    @Test
    public void findFriendsListsTheOtherUsersWithTheirStatus() {
        String ann = nickname("ann"), bob = nickname("bob");
        // ann's home is paused and stopped, so her record reads offline when bob opens the list.
        ActivityController<COM_VELNEDOR_HomeActivity> annHome = signUp(ann, false).pause().stop();
        COM_VELNEDOR_HomeActivity home = signUp(bob, true).get();
        home.findViewById(R.id.imgfind).performClick();
        ActivityController<COM_VELNEDOR_FriendsActivity> screen = Robolectric.buildActivity(COM_VELNEDOR_FriendsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        COM_VELNEDOR_FriendsActivity friends = screen.get();
        idle();

        View row = friendRow(friends, ann);
        assertEquals(OFFLINE, color(row.findViewById(R.id.imageView2)));
        assertEquals(FK2, color(row.findViewById(R.id.imageView1)));
        // The signed-in user is left out of his own list.
        assertNull(friendRow(friends, bob));

        friends.findViewById(R.id.refresh1).performClick();
        idle();
        // A refresh must not duplicate rows, so ann appears exactly once.
        assertEquals(1, rowsOf(friends, ann));
        // Resuming ann's home under her own login writes her online; bob signs back in before the
        // row is read, as on his phone.
        signIn(ann);
        annHome.start().resume();
        idle();
        signIn(bob);
        assertEquals(ONLINE, color(friendRow(friends, ann).findViewById(R.id.imageView2)));

        friends.findViewById(R.id.btnBack).performClick();
        assertTrue(friends.isFinishing());
        // After the screen is destroyed, ann's later status change must not swap its adapter,
        // which shows that the destroyed screen no longer reacts to the database.
        screen.pause().stop().destroy();
        idle();
        RecyclerView.Adapter<?> shown = ((RecyclerView) friends.findViewById(R.id.rv_list)).getAdapter();
        annHome.pause();
        idle();
        assertSame(shown, ((RecyclerView) friends.findViewById(R.id.rv_list)).getAdapter());
    }

    @Test
    public void friendsChatWithTextsAndPictures() throws Exception {
        String ann = nickname("ann"), bea = nickname("bea");
        signUp(ann, false);
        // bea signs up last, so the phone's saved session is hers until signIn switches user.
        signUp(bea, true);

        signIn(ann);
        COM_VELNEDOR_ChatActivity chat = openChat(bea);
        assertEquals("password", text(chat, R.id.tv_title));
        send(chat, "hello");
        // The image goes through ChatActivity's gallery result: upload, URL fetch, then an image
        // message.
        pickImage(chat, chat.findViewById(R.id.btnImage), picture());

        signIn(bea);
        chat = openChat(ann);
        RecyclerView list = chat.findViewById(R.id.rv_chat);
        // bea sees ann's text and picture as two rows from the other side, each with layRight
        // hidden.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0), second = row(list, 1);
        assertEquals(View.GONE, first.findViewById(R.id.layRight).getVisibility());
        assertEquals("hello", text(first, R.id.tvLeftMsg));
        // The time shows as two-digit hours and minutes followed by AM or PM.
        assertTrue(text(first, R.id.tvLeftTime2).matches("\\d\\d:\\d\\d [AP]M"));
        assertEquals(FK2, color(first.findViewById(R.id.imageView1)));
        assertEquals(View.GONE, second.findViewById(R.id.layRight).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.layLeftImage).getVisibility());
        assertEquals(PICTURE, waitForColor(second.findViewById(R.id.imageLeft), PICTURE));

        // bea's own reply shows as a third row with layleft hidden, once the listener delivers it
        // back.
        send(chat, "hi");
        View reply = row(list, 2);
        assertEquals(View.GONE, reply.findViewById(R.id.layleft).getVisibility());
        assertEquals("hi", text(reply, R.id.tvRightMsg));
        assertEquals(FEMALE, color(reply.findViewById(R.id.imageView2)));

        // A message of one space is refused, and the count stays at 3.
        send(chat, " ");
        assertEquals("Type a message", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getItemCount());

        // With the friend's user record deleted, sending must still work, and the fourth message
        // still shows.
        FirebaseDatabase.getInstance().getReference("users").child(chat.friendId).setValue(null);
        send(chat, "still there?");
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void directChatAnswersEachSendWithAStrangersReply() {
        COM_VELNEDOR_HomeActivity home = signUp(nickname("dee"), false).get();
        // The direct button opens the stranger chat.
        home.findViewById(R.id.direct).performClick();
        COM_VELNEDOR_FakeChatActivity chat = start(COM_VELNEDOR_FakeChatActivity.class, shadowOf(home).getNextStartedActivity());
        send(chat, "one");
        send(chat, "two");
        send(chat, "");
        assertEquals("Type a message", ShadowToast.getTextOfLatestToast());

        RecyclerView list = chat.findViewById(R.id.rv_chat);
        // Each of the two sends adds the user's message and a reply, and the empty send adds
        // nothing, giving 4 rows.
        assertEquals(4, list.getAdapter().getItemCount());
        String[] replies = chat.getResources().getStringArray(R.array.com_velnedor_stranger_replies);
        // Even rows hold the user's texts, odd rows hold a reply taken from the resource array.
        for (int i = 0; i < 4; i += 2) {
            assertEquals(i == 0 ? "one" : "two", text(row(list, i), R.id.tvRightMsg));
            assertEquals(View.GONE, row(list, i).findViewById(R.id.layleft).getVisibility());
            assertEquals(View.GONE, row(list, i + 1).findViewById(R.id.layRight).getVisibility());
            assertTrue(Arrays.asList(replies).contains(text(row(list, i + 1), R.id.tvLeftMsg)));
        }
    }

    // ---- helpers

    static void idle() {
        // Runs every task queued on the main looper, including the Firebase callbacks posted
        // there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String nickname(String name) {
        // The nanoTime suffix makes each nickname, and so each account email, unique among tests
        // sharing the database.
        return name + System.nanoTime();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharedPref", 0);
    }

    static String text(Object parent, int id) {
        // Accepts either an activity or a row view as parent.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The colour of the picture that the view shows, above its word. */
    static int color(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Samples the middle column one eighth down from the top and drops alpha, so the result
        // compares with the RGB constants.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 8) & 0xFFFFFF;
    }

    /** Glide decodes on its own threads. */
    static int waitForColor(ImageView view, int expected) throws InterruptedException {
        // Up to 50 tries of 100 ms, about 5 seconds; it then returns the last colour seen, so a
        // failed assertion reports that colour.
        for (int i = 0; i < 50 && !(view.getDrawable() instanceof BitmapDrawable && color(view) == expected); i++) {
            Thread.sleep(100);
            idle();
        }
        return color(view);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails early if the intent targets a screen other than the expected one.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static void assertLauncher(Intent intent) {
        assertEquals(COM_VELNEDOR_MainActivity.class.getName(), intent.getComponent().getClassName());
    }

    static Intent startFromLauncher(COM_VELNEDOR_MainActivity main, String nickname) {
        ((EditText) main.findViewById(R.id.etName)).setText(nickname);
        main.findViewById(R.id.start).performClick();
        // Null when the click started nothing, as with a blank nickname.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The gender screen of a new phone (no saved session) for the nickname. */
    static COM_VELNEDOR_GenderActivity genderScreen(String nickname) {
        // Clearing the preferences drops any saved session, so the launcher routes to the gender
        // screen.
        prefs().edit().clear().commit();
        return start(COM_VELNEDOR_GenderActivity.class, startFromLauncher(Robolectric.setupActivity(COM_VELNEDOR_MainActivity.class), nickname));
    }

    /** Waits for the connection check, which runs off the main thread, and what follows it. */
    static void answerYes(COM_VELNEDOR_GenderActivity gender) {
        // The wait ends on a new toast, on a started activity, or after 10 seconds.
        int toasts = ShadowToast.shownToastCount();
        gender.findViewById(R.id.next2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Checked at once, before the connection check has answered.
        assertEquals(View.GONE, gender.findViewById(R.id.signlay).getVisibility());
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && toasts == ShadowToast.shownToastCount() && shadowOf(gender).peekNextStartedActivity() == null; ) {
            idle();
        }
    }

    /** Launcher, gender, 18+ Yes, log in and Home, as a new user on a new phone. */
    static ActivityController<COM_VELNEDOR_HomeActivity> signUp(String nickname, boolean female) {
        COM_VELNEDOR_GenderActivity gender = genderScreen(nickname);
        if (female) {
            gender.findViewById(R.id.tv2).performClick();
        }
        answerYes(gender);
        // The password the sign-up saved is recorded here, before LoginActivity uses it.
        PASSWORDS.put(nickname, prefs().getString("password", ""));
        COM_VELNEDOR_LoginActivity login = start(COM_VELNEDOR_LoginActivity.class, shadowOf(gender).getNextStartedActivity());
        ActivityController<COM_VELNEDOR_HomeActivity> home = Robolectric.buildActivity(COM_VELNEDOR_HomeActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        idle();
        return home;
    }

    /** Another user's phone. */
    static void signIn(String nickname) {
        // The returned task is not checked; idle is what lets the sign-in finish before the test
        // goes on.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(nickname + "@gmail.com", PASSWORDS.get(nickname));
        idle();
    }

    static COM_VELNEDOR_User record(String uid) {
        // The one-element array lets the anonymous listener hand its value back; it stays null if
        // the callback has not run by the end of idle.
        final COM_VELNEDOR_User[] user = new COM_VELNEDOR_User[1];
        FirebaseDatabase.getInstance().getReference("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                user[0] = snapshot.getValue(COM_VELNEDOR_User.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return user[0];
    }

    static View row(RecyclerView list, int position) {
        // Scrolling first gets the row bound, since findViewHolderForAdapterPosition returns null
        // for a row that is not laid out.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View friendRow(Activity friends, String nickname) {
        RecyclerView list = friends.findViewById(R.id.rv_list);
        // Returns the first row whose name matches, or null when none does.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (nickname.equals(text(row, R.id.tv_text))) {
                return row;
            }
        }
        return null;
    }

    static int rowsOf(Activity friends, String nickname) {
        RecyclerView list = friends.findViewById(R.id.rv_list);
        int rows = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Counts every matching row, so a duplicate shows as 2 or more.
            rows += nickname.equals(text(row(list, i), R.id.tv_text)) ? 1 : 0;
        }
        return rows;
    }

    static COM_VELNEDOR_ChatActivity openChat(String friend) {
        // Opens the friends screen as the currently signed-in user, then taps the friend's row.
        COM_VELNEDOR_FriendsActivity friends = Robolectric.setupActivity(COM_VELNEDOR_FriendsActivity.class);
        idle();
        friendRow(friends, friend).performClick();
        return start(COM_VELNEDOR_ChatActivity.class, shadowOf(friends).getNextStartedActivity());
    }

    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.etMessage)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
        idle();
    }

    /** Taps the view that opens the gallery and picks the image there. */
    static void pickImage(Activity activity, View opener, Uri image) throws InterruptedException {
        opener.performClick();
        // The pick intent is answered directly, with the image URI as the result's data.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        // Several idle passes let the upload, the URL fetch and the writes that follow each post
        // back in turn.
        for (int i = 0; i < 5; i++) {
            idle();
        }
    }

    /** A PNG file of one colour. */
    static Uri picture() throws Exception {
        File file = File.createTempFile("picture", ".png");
        // A 40x40 bitmap filled opaque with PICTURE, so any sampled pixel has that colour.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF000000 | PICTURE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
