/*
 * Drives the blog, image, emoji, peta and pigg clients against MelvozaTestSupport's server with a
 * stored login. It checks both what each client parses from the reply and what it sent. Each call
 * gets a Rec listener, and result() runs the main looper until that listener is done and requires
 * no error. Checks on the sent data read the last entries of calls and params, or lastUpload.
 */
package jp.melvoza.amebasp.core;

import static jp.melvoza.amebasp.common.android.oauth.MelvozaTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthManagerAndroidImpl;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.core.emoji.EmojiDto;
import jp.melvoza.amebasp.core.emoji.MelvozaEmojiClient;
import jp.melvoza.amebasp.core.platform.blog.MelvozaPlatformBlogClient;
import jp.melvoza.amebasp.core.platform.blog.PostEntryResult;
import jp.melvoza.amebasp.core.platform.blog.ThemeDto;
import jp.melvoza.amebasp.core.platform.image.MelvozaPlatformImageClient;
import jp.melvoza.amebasp.core.platform.image.RegistImageResult;
import jp.melvoza.amebasp.core.platform.peta.GetTodayPetaCountResult;
import jp.melvoza.amebasp.core.platform.peta.MelvozaPlatformPetaClient;
import jp.melvoza.amebasp.core.platform.pigg.GetUserResult;
import jp.melvoza.amebasp.core.platform.pigg.MelvozaPlatformPiggClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MelvozaPlatformClientsTest {

    private Activity activity;
    private MelvozaOAuthManager manager;

    @Before
    public void setUp() throws Exception {
        // reset() must come before storeLogin, because it clears the server token maps that
        // storeLogin fills.
        reset();
        activity = Robolectric.setupActivity(Activity.class);
        manager = new MelvozaOAuthManagerAndroidImpl(activity);
        // The expiry is one minute ahead; the server knows both "a0" and "r0".
        storeLogin(activity, "a0", "r0", System.currentTimeMillis() + 60000);
    }

    /**
     * Returns the result only on success. A failure breaks the null-error assert, and a listener
     * that never finishes fails after await's 30 s.
     */
    private static <T> T result(Rec<T> rec) throws InterruptedException {
        await(() -> rec.done);
        assertNull(rec.error);
        return rec.result;
    }

    @Test
    public void blogFindsOrCreatesTheThemeAndPostsAnEntry() throws Exception {
        MelvozaPlatformBlogClient blog = new MelvozaPlatformBlogClient(manager);
        // After reset() the server has no themes.
        assertTrue(result(listRec(blog)).isEmpty());
        Rec<ThemeDto> posted = new Rec<ThemeDto>();
        blog.postTheme("DECOPIC", posted);
        assertEquals("DECOPIC", result(posted).getThemeName());
        List<ThemeDto> themes = result(listRec(blog));
        // The posted theme is now first in the list, with the id the server generated for it.
        assertEquals(posted.result.getThemeId(), themes.get(0).getThemeId());

        Rec<PostEntryResult> entry = new Rec<PostEntryResult>();
        // new Date(0) is the epoch, which reads as 1969 or 1970 depending on the time zone, so the
        // sent publishDate is only checked for its 19xx shape.
        blog.postEntry("<img src=\"x\"/>", "0", themes.get(0).getThemeId(), "title", "0", new Date(0), entry);
        assertNotNull(result(entry).getEntryId());
        // The last recorded call must be the entry post itself.
        assertEquals("POST /api/blog/postEntry/json", calls.get(calls.size() - 1));
        assertEquals(themes.get(0).getThemeId(), params.get(params.size() - 1).get("themeId"));
        assertEquals("<img src=\"x\"/>", params.get(params.size() - 1).get("entryText"));
        assertTrue(params.get(params.size() - 1).get("publishDate").toString().matches("19\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    private static Rec<List<ThemeDto>> listRec(MelvozaPlatformBlogClient blog) {
        Rec<List<ThemeDto>> rec = new Rec<List<ThemeDto>>();
        blog.getThemeList(rec);
        return rec;
    }

    @Test
    public void imageIsUploadedAsMultipartFromItsPath() throws Exception {
        // A small file in the app's files dir; its bytes must appear in the multipart body.
        File file = new File(activity.getFilesDir(), "deco.jpg");
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write("JPEG-BYTES".getBytes("UTF-8"));
        }
        Rec<RegistImageResult> rec = new Rec<RegistImageResult>();
        new MelvozaPlatformImageClient(manager).registImage("deco", "description", file.getPath(), rec);
        assertTrue(result(rec).getImageUrl().startsWith("/user_images/" + USER + "/"));
        // The raw body must hold the title part and a file part with the file's name and bytes.
        assertTrue(lastUpload.contains("name=\"title\"") && lastUpload.contains("deco"));
        assertTrue(lastUpload.contains("filename=\"deco.jpg\"") && lastUpload.contains("JPEG-BYTES"));
        // The marker string for the file path must not reach the body; only the file's content is
        // sent.
        assertFalse(lastUpload.contains("MULTIPART_REQUEST_FILEPATH"));
    }

    @Test
    public void emojiPetaAndPiggReadTheirPartOfTheResponse() throws Exception {
        Rec<List<EmojiDto>> emoji = new Rec<List<EmojiDto>>();
        new MelvozaEmojiClient(manager).favoriteList("1", "20", emoji);
        // The server builds the emoji URL from the melvozaId param, so this shows the client sent
        // the logged-in user's id.
        assertEquals("/emoji/" + USER + ".gif", result(emoji).get(0).getImageUrl());
        Rec<GetTodayPetaCountResult> peta = new Rec<GetTodayPetaCountResult>();
        new MelvozaPlatformPetaClient(manager).getTodayPetaCount(peta);
        // 7 is the fixed count in the server's peta reply.
        assertEquals(Integer.valueOf(7), result(peta).getCount());
        Rec<GetUserResult> pigg = new Rec<GetUserResult>();
        new MelvozaPlatformPiggClient(manager).getUser("friend", pigg);
        // The pigg reply echoes the requested melvozaId.
        assertEquals("friend", result(pigg).getMelvozaId());
    }
}
