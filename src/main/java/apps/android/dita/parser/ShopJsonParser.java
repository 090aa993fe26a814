/*
 * Parses the shop server's JSON responses into model objects and into lists of image files. The
 * content parsers (ShopContent, Category, Reward, Product and similar) are paired with FileItem
 * parsers that read the same arrays and use the same paging, so the files for a page line up with
 * that page's rows. Paging arguments differ by method: some take a 1-based from and others a
 * 0-based start, while count always acts as an exclusive end index clamped to the array length.
 * parseDate supplies the time window checks for banners and rewards. parseRewards also reads and
 * writes per-reward flags through RewardStatusStore. markPurchased returns a rewritten JSON string
 * rather than models.
 */
package apps.android.dita.parser;

import android.content.Context;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import apps.android.common.util.AppUtils;
import apps.android.dita.model.shop.Banner;
import apps.android.dita.model.shop.Category;
import apps.android.dita.model.shop.FileItem;
import apps.android.dita.model.shop.Product;
import apps.android.dita.model.shop.PurchaseHistory;
import apps.android.dita.model.shop.RecommendItem;
import apps.android.dita.model.shop.Reward;
import apps.android.dita.model.shop.ShopContent;
import apps.android.dita.model.shop.UserInfo;
import apps.android.dita.storage.prefs.RewardStatusStore;

/**
 * Holds only static methods and no fields, so each call builds fresh lists and objects and calls
 * share no state.
 */
public class ShopJsonParser {

    // for shop-main
    public static List<ShopContent> parseMainContents(String response, String httpUrl, int from, int count) throws JSONException {
        // Builds the main shop list. On page one (from == 1), a single banner row of view type 2
        // may come first, followed by content rows of view type 1. The start index is derived from
        // from as traced below, and count is an exclusive end index rather than a size.
        JSONObject jo = new JSONObject(response);
        JSONArray joFeature = jo.getJSONArray("feature");
        List<Banner> banners = new ArrayList<Banner>();
        List<ShopContent> contents = new ArrayList<ShopContent>();

        ShopContent content = new ShopContent();
        // Banners are built only on page one. On later pages, a non-empty feature array moves the
        // content start down by one more; the result is traced at the contents read below.
        if (1 == from && joFeature.length() > 0) {
            // server return json file from page-1
            for (int idx = 0; idx < joFeature.length(); idx++) {
                JSONObject jsonObj = joFeature.getJSONObject(idx);
                String imagePath = "";
                SimpleDateFormat sdf = new SimpleDateFormat();
                sdf.setLenient(true);
                sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
                // If either date fails to parse, parseDate returns -1 and the banner is dropped. A
                // current time outside the start..expire window, with both ends inclusive, also
                // drops it.
                long startTimestamp = parseDate(jsonObj.getString("start_at"));
                long expireTimestamp = parseDate(jsonObj.getString("expire_at"));
                if (startTimestamp != -1 && expireTimestamp != -1) {
                    long currentTimestamp = new Date().getTime();
                    if (currentTimestamp >= startTimestamp && currentTimestamp <= expireTimestamp) {
                        imagePath = jsonObj.getString("image_path");
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }

                Banner banner = new Banner();
                // image_path is relative and is appended directly to httpUrl, with no separator
                // added.
                banner.setImageUrl(httpUrl + imagePath);
                banner.setBannerId(jsonObj.getString("banner_id"));
                banner.setAction(jsonObj.getString("action"));
                banner.setParam(jsonObj.getString("param"));
                banners.add(banner);
            }

            // The banner row is added only when at least one banner passed the time check. Page
            // one may therefore begin directly with contents even when the feature array is
            // non-empty.
            if (banners.size() > 0) {
                content.setBanners(banners);
                content.setViewType(2);
                contents.add(content);
            }
        } else if (joFeature.length() > 0) {
            // server return the file after page-2
            from--;
        }

        from--;
        // By this point from is a 0-based start index: one below the argument, or two below on
        // pages after the first when features exist. Example: from=1 gives index 0; from=21,
        // count=40 with features gives indices 19 through 39; without features it gives 20 through
        // 39.
        JSONArray joContents = jo.getJSONArray("contents");
        // With no contents, or a start past the array end, only the banner row (if any) is
        // returned. A start equal to the length passes this check, but the loop then runs zero
        // times.
        if (joContents.length() == 0 || joContents.length() < from) {
            return contents;
        }
        // Clamping keeps getJSONObject in range. When from is not below the clamped count, no
        // content rows are added.
        count = (joContents.length() < count) ? joContents.length() : count;
        for (int i = from; i < count; i++) {
            content = new ShopContent();
            JSONObject jsonObj = joContents.getJSONObject(i);
            String P_FILE = jsonObj.getString("image_package");
            String L_FILE = jsonObj.getString("image_list");
            content.setViewType(1);
            content.setShopId(jsonObj.getString("shop_id"));
            content.setContentsId(jsonObj.getString("contents_id"));
            content.setPackageImageUrl(httpUrl + P_FILE);
            content.setCaption(jsonObj.getString("contents_caption"));
            content.setListImageUrl(httpUrl + L_FILE);
            // Numeric fields arrive as strings. A non-integer value throws NumberFormatException,
            // which is unchecked and is not covered by the throws JSONException clause.
            content.setPoint(Integer.parseInt(jsonObj.getString("contents_point")));
            content.setCandy(Integer.parseInt(jsonObj.getString("contents_candy")));
            content.setDownloadCondition(Integer.parseInt(jsonObj.getString("contents_dlcondition")));
            // The flag is true only for the exact string "1". Any other value, including "true",
            // reads as false.
            content.setNew("1".equals(jsonObj.getString("contents_new")));
            content.setPurchased("1".equals(jsonObj.getString("purchased")));
            contents.add(content);
        }

        return contents;
    }

    /**
     * Scans contents for the first entry whose integer contents_id equals selectedContentId and
     * fills one ShopContent from it, including the detail text and three sample image URLs. If
     * nothing matches, an empty ShopContent is returned instead of null or an exception. Every
     * entry scanned before the match must carry an integer contents_id, because each one is parsed
     * during the search.
     */
    public static ShopContent parseContentDetail(String response, String httpUrl, int selectedContentId) throws JSONException {
        ShopContent content = new ShopContent();
        JSONObject jsonObj = new JSONObject(response);
        JSONArray jsonArr = jsonObj.getJSONArray("contents");
        int tmpContentId = 0;
        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject obj = jsonArr.getJSONObject(i);
            tmpContentId = Integer.parseInt(obj.getString("contents_id"));
            if (selectedContentId != tmpContentId) {
                continue;
            } else {
                String P_FILE = obj.getString("image_package");
                String S_FILE_1 = obj.getString("image_sample_left");
                String S_FILE_2 = obj.getString("image_sample_right");
                String S_FILE_3 = obj.getString("image_sample_content");
                content.setShopId(obj.getString("shop_id"));
                content.setContentsId(obj.getString("contents_id"));
                content.setPackageImageUrl(httpUrl + P_FILE);
                content.setCaption(obj.getString("contents_caption"));
                content.setPoint(Integer.parseInt(obj.getString("contents_point")));
                content.setCandy(Integer.parseInt(obj.getString("contents_candy")));
                content.setDetail(obj.getString("contents_detail"));
                content.setDownloadCondition(Integer.parseInt(obj.getString("contents_dlcondition")));
                content.setSampleLeftImageUrl(httpUrl + S_FILE_1);
                content.setSampleRightImageUrl(httpUrl + S_FILE_2);
                content.setSampleContentImageUrl(httpUrl + S_FILE_3);
                content.setNew("1".equals(obj.getString("contents_new")));
                content.setPurchased("1".equals(obj.getString("purchased")));

                // Each recommend element is a content id string. parseRecommend resolves it
                // against the same contents array, so a recommended item is filled in only if it
                // appears in this response.
                List<RecommendItem> recommends = new ArrayList<RecommendItem>();
                JSONArray rJsonArr = obj.getJSONArray("recommend");
                for (int r = 0; r < rJsonArr.length(); r++) {
                    RecommendItem recommend = parseRecommend(jsonArr, httpUrl, Integer.parseInt(rJsonArr.getString(r)));
                    recommends.add(recommend);
                }

                content.setRecommends(recommends);
                // Stops at the first match, so later entries with the same id are ignored.
                break;
            }
        }

        return content;
    }

    /**
     * Linear search of contents for recommendContentId. When the id is absent, a blank
     * RecommendItem is returned, so the caller's list still gets one element per recommend id.
     * contentsId is stored here as the parsed int, whereas ShopContent receives the raw string.
     */
    private static RecommendItem parseRecommend(JSONArray contents, String httpUrl, int recommendContentId) throws JSONException {
        int tmpContentId = 0;
        RecommendItem recommend = new RecommendItem();
        for (int r = 0; r < contents.length(); r++) {
            JSONObject obj = contents.getJSONObject(r);
            tmpContentId = Integer.parseInt(obj.getString("contents_id"));
            if (recommendContentId != tmpContentId) {
                continue;
            } else {
                String P_FILE = obj.getString("image_package");
                String L_FILE = obj.getString("image_list");
                recommend.setContentsId(tmpContentId);
                recommend.setCaption(obj.getString("contents_caption"));
                recommend.setCandy(Integer.parseInt(obj.getString("contents_candy")));
                recommend.setPoint(Integer.parseInt(obj.getString("contents_point")));
                recommend.setDownloadCondition(Integer.parseInt(obj.getString("contents_dlcondition")));
                recommend.setPackageImageUrl(httpUrl + P_FILE);
                recommend.setListImageUrl(httpUrl + L_FILE);
                recommend.setNew("1".equals(obj.getString("contents_new")));
                recommend.setPurchased("1".equals(obj.getString("purchased")));
                break;
            }
        }
        return recommend;
    }

    public static List<Category> parseCategories(String response, String httpUrl) throws JSONException {
        JSONObject jsonObj = new JSONObject(response);
        JSONArray contents = jsonObj.getJSONArray("category");
        List<Category> categories = new ArrayList<Category>();
        Category category;
        for (int i = 0; i < contents.length(); i++) {
            JSONObject obj = contents.getJSONObject(i);
            String imagePath = obj.getString("image_path");
            category = new Category();
            // Category images sit under a category/ subpath. For example, httpUrl + "category/" +
            // "a.png", with no separator added after httpUrl.
            category.setImageUrl(httpUrl + "category/" + imagePath);
            category.setType(obj.getString("type"));
            category.setName(obj.getString("name"));
            category.setLabel(obj.getString("label"));
            categories.add(category);
        }
        return categories;
    }

    /**
     * Returns one page of contents whose category_name array contains customCategory. Here from is
     * 1-based and count is an exclusive end index over the combined list, which holds an optional
     * header row followed by the matching contents in response order.
     */
    public static List<ShopContent> parseCustomCategoryContents(String response, String customCategory, String httpUrl,
            int from, int count) throws JSONException {
        List<ShopContent> contentList = new ArrayList<ShopContent>();
        List<ShopContent> result = new ArrayList<ShopContent>();
        JSONObject jo = new JSONObject(response);
        JSONArray joContents = jo.getJSONArray("contents");
        JSONArray joCustomCategory = jo.getJSONArray("category_custom");
        // An empty contents array returns an empty list, even on page one, where a header could
        // otherwise have been built.
        if (joContents.length() == 0) {
            return result;
        }

        ShopContent content;
        // On page one, the first category_custom entry whose name matches becomes a header row
        // carrying only the top image and the description. count grows by one so the header does
        // not take a content slot. Example: from=1, count=10 with a header returns list indices 0
        // through 10, i.e. the header plus up to ten contents.
        if (1 == from && joCustomCategory.length() != 0) {
            // server return json file from page-1
            for (int i = 0; i < joCustomCategory.length(); i++) {
                JSONObject joCC = joCustomCategory.getJSONObject(i);
                if (customCategory.equals(joCC.getString("name"))) {
                    String topImagePath = joCC.getString("top_image_path");
                    content = new ShopContent();
                    content.setTopImageUrl(httpUrl + topImagePath);
                    content.setDescription(joCC.getString("description"));
                    contentList.add(content);
                    count += 1;
                    break;
                }
            }
        }

        // A content is included when any element of its category_name equals customCategory,
        // compared case-sensitively.
        for (int i = 0; i < joContents.length(); i++) {
            JSONObject jsonObj = joContents.getJSONObject(i);
            JSONArray joCategoryNames = jsonObj.getJSONArray("category_name");
            for (int c = 0; c < joCategoryNames.length(); c++) {
                if (customCategory.equals(joCategoryNames.getString(c))) {
                    content = new ShopContent();
                    String P_FILE = jsonObj.getString("image_package");
                    String L_FILE = jsonObj.getString("image_list");
                    content.setShopId(jsonObj.getString("shop_id"));
                    content.setContentsId(jsonObj.getString("contents_id"));
                    content.setPackageImageUrl(httpUrl + P_FILE);
                    content.setCaption(jsonObj.getString("contents_caption"));
                    content.setListImageUrl(httpUrl + L_FILE);
                    content.setPoint(Integer.parseInt(jsonObj.getString("contents_point")));
                    content.setCandy(Integer.parseInt(jsonObj.getString("contents_candy")));
                    content.setDownloadCondition(Integer.parseInt(jsonObj.getString("contents_dlcondition")));
                    content.setNew("1".equals(jsonObj.getString("contents_new")));
                    content.setPurchased("1".equals(jsonObj.getString("purchased")));
                    contentList.add(content);
                }
            }
        }

        // A page whose 1-based start lies past the list end is empty. When the size equals from,
        // exactly one item is returned, provided count reaches it.
        if (contentList.size() < from)
            return result;
        // Example on a later page with no header: from=11, count=20 and 15 matches clamps count to
        // 15 and returns indices 10 through 14.
        count = (contentList.size() < count) ? contentList.size() : count;
        for (int j = from - 1; j < count; j++) {
            result.add(contentList.get(j));
        }

        return result;
    }

    /**
     * Slices contents from the 0-based index from up to the exclusive end count, clamped to the
     * array length. Unlike parseMainContents, from is not decremented and no banner or header row
     * is built. Example: from=0, count=20 on 12 entries yields all 12. When from is not below the
     * clamped count, the list is empty.
     */
    public static List<ShopContent> parseContents(String response, String httpUrl, int from, int count) throws JSONException {
        List<ShopContent> contentList = new ArrayList<ShopContent>();
        JSONObject jsonObj = new JSONObject(response);
        JSONArray contents = jsonObj.getJSONArray("contents");
        if (contents.length() == 0)
            return contentList;
        count = (contents.length() < count) ? contents.length() : count;

        ShopContent content;
        for (int i = from; i < count; i++) {
            content = new ShopContent();
            JSONObject obj = contents.getJSONObject(i);
            String P_FILE = obj.getString("image_package");
            String L_FILE = obj.getString("image_list");
            content.setShopId(obj.getString("shop_id"));
            content.setContentsId(obj.getString("contents_id"));
            content.setPackageImageUrl(httpUrl + P_FILE);
            content.setCaption(obj.getString("contents_caption"));
            content.setListImageUrl(httpUrl + L_FILE);
            content.setPoint(Integer.parseInt(obj.getString("contents_point")));
            content.setCandy(Integer.parseInt(obj.getString("contents_candy")));
            content.setDownloadCondition(Integer.parseInt(obj.getString("contents_dlcondition")));
            content.setNew("1".equals(obj.getString("contents_new")));
            content.setPurchased("1".equals(obj.getString("purchased")));
            contentList.add(content);
        }
        return contentList;
    }

    /**
     * Ignores context and returns a new, empty, modifiable list on every call.
     */
    public static List<Reward> emptyRewardList(Context context) {
        return new ArrayList<Reward>();
    }

    /**
     * Lists the image files behind a parseMainContents page. On page one it adds one file per
     * feature entry, then two per content row: the package image and then the list image. Features
     * are not filtered by their start and expire times here. Start index: page one begins at 0,
     * later pages at from-2 when features exist and from-1 otherwise. Example: from=21 with
     * features starts at content 19, as in parseMainContents.
     */
    public static List<FileItem> parseFeatureFiles(String response, String httpURL, int from, int count) throws JSONException {
        List<FileItem> files = new ArrayList<FileItem>();
        JSONObject jo = new JSONObject(response);
        JSONArray joFeature = jo.getJSONArray("feature");
        if (1 == from && joFeature.length() != 0) {
            for (int i = 0; i < joFeature.length(); i++) {
                FileItem fileItem = new FileItem();
                JSONObject jsonObj = joFeature.getJSONObject(i);
                // File only splits the relative path into a parent part and a name; it does not
                // touch the disk. setUrl gets a fixed base for feature images, while the directory
                // and filePath are built on httpURL.
                File f = new File(jsonObj.getString("image_path"));
                fileItem.setUrl("http://static.shop-assets.example/static/shop/feature/" + f.getPath());
                // A path with no directory part has a null parent, so the directory falls back to
                // httpURL. For example, "b/x.png" gives httpURL + "b", and "x.png" gives httpURL
                // alone.
                fileItem.setDirectory("".equals(f.getParent()) || f.getParent() == null ? httpURL : httpURL + f.getParent());
                fileItem.setFileName(f.getName());
                fileItem.setFilePath(httpURL + f.getPath());
                files.add(fileItem);
            }
        } else {
            if (joFeature.length() > 0)
                from--;
        }

        JSONArray joContents = jo.getJSONArray("contents");
        // With empty contents, or a start past the end, only the feature files are returned.
        // Otherwise count clamps as an exclusive end index.
        if (joContents.length() == 0 || joContents.length() < from) {
            return files;
        }
        count = (joContents.length() < count) ? joContents.length() : count;
        // Each content row adds two FileItems in a fixed order: package image, then list image.
        for (int i = from - 1; i < count; i++) {
            FileItem fileItem = new FileItem();
            JSONObject jsonObj = joContents.getJSONObject(i);
            File f = new File(jsonObj.getString("image_package"));
            fileItem.setUrl("http://static.shop-assets.example/static/shop/deco/" + f.getPath());
            fileItem.setDirectory("".equals(f.getParent()) || f.getParent() == null ? httpURL : httpURL + f.getParent());
            fileItem.setFileName(f.getName());
            fileItem.setFilePath(httpURL + f.getPath());
            files.add(fileItem);

            fileItem = new FileItem();
            f = new File(jsonObj.getString("image_list"));
            fileItem.setUrl("http://static.shop-assets.example/static/shop/deco/" + f.getPath());
            fileItem.setDirectory("".equals(f.getParent()) || f.getParent() == null ? httpURL : httpURL + f.getParent());
            fileItem.setFileName(f.getName());
            fileItem.setFilePath(httpURL + f.getPath());
            files.add(fileItem);
        }
        return files;
    }

    /**
     * Collects the image files for one content's detail view. For the first entry whose
     * contents_id matches, it adds that entry's sample and package images. It then appends the
     * package and list images of each recommended content. If no entry matches, the list is empty.
     */
    public static List<FileItem> parseContentFiles(String response, String httpURL, int selectedContentId) throws JSONException {
        List<FileItem> contentResources = new ArrayList<FileItem>();
        JSONObject jo = new JSONObject(response);
        JSONArray jsonArray = jo.getJSONArray("contents");
        int tmpContentId = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            tmpContentId = Integer.parseInt(obj.getString("contents_id"));
            if (selectedContentId != tmpContentId) {
                continue;
            } else {
                FileItem fileItem;
                File f = new File(obj.getString("image_sample_left"));
                fileItem = new FileItem();
                fileItem.setUrl("http://static.shop-assets.example/static/shop/deco/" + f.getPath());
                fileItem.setFileName(f.getName());
                fileItem.setDirectory("".equals(f.getParent()) || f.getParent() == null ? httpURL : httpURL + f.getParent());
                fileItem.setFilePath(httpURL + f.getPath());
                contentResources.add(fileItem);

                File sampleRight = new File(obj.getString("image_sample_right"));
                fileItem = new FileItem();
                fileItem.setUrl("http://static.shop-assets.example/static/shop/deco/" + sampleRight.getPath());
                fileItem.setFileName(sampleRight.getName());
                fileItem.setDirectory("".equals(sampleRight.getParent()) || sampleRight.getParent() == null ? httpURL : httpURL + sampleRight.getParent());
                fileItem.setFilePath(httpURL + sampleRight.getPath());
                contentResources.add(fileItem);

                f = new File(obj.getString("image_package"));
                fileItem = new FileItem();
                fileItem.setUrl("http://static.shop-assets.example/static/shop/deco/" + f.getPath());
                fileItem.setFileName(f.getName());
                fileItem.setDirectory("".equals(f.getParent()) || f.getParent() == null ? httpURL : httpURL + f.getParent());
                fileItem.setFilePath(httpURL + f.getPath());
                contentResources.add(fileItem);

                fileItem = new FileItem();
                fileItem.setUrl("http://static.shop-assets.example/static/shop/deco/" + sampleRight.getPath());
                fileItem.setFileName(sampleRight.getName());
                fileItem.setDirectory("".equals(sampleRight.getParent()) || sampleRight.getParent() == null ? httpURL : httpURL + sampleRight.getParent());
                fileItem.setFilePath(httpURL + sampleRight.getPath());
                contentResources.add(fileItem);

                f = new File(obj.getString("image_sample_content"));
                fileItem = new FileItem();
                fileItem.setUrl("http://static.shop-assets.example/static/shop/deco/" + f.getPath());
                fileItem.setFileName(f.getName());
                fileItem.setDirectory("".equals(f.getParent()) || f.getParent() == null ? httpURL : httpURL + f.getParent());
                fileItem.setFilePath(httpURL + f.getPath());
                contentResources.add(fileItem);

                // Recommended ids are looked up in the same contents array. An id missing from it
                // contributes no files, so the file count can be smaller than the number of
                // recommends, whereas parseContentDetail keeps a blank item for each one.
                JSONArray rJsonArr = obj.getJSONArray("recommend");
                for (int r = 0; r < rJsonArr.length(); r++) {
                    contentResources.addAll(parseRecommendFiles(jsonArray, httpURL, Integer.parseInt(rJsonArr.getString(r))));
                }
                break;
            }
        }
        return contentResources;
    }

    /**
     * Returns the package and list image files of the first content whose contents_id equals
     * recommendContentId, or an empty list when none does.
     */
    private static List<FileItem> parseRecommendFiles(JSONArray contents, String httpURL, int recommendContentId) throws JSONException {
        List<FileItem> files = new ArrayList<FileItem>();
        FileItem fileItem;
        int tmpContentId = 0;
        for (int i = 0; i < contents.length(); i++) {
            JSONObject obj = contents.getJSONObject(i);
            tmpContentId = Integer.parseInt(obj.getString("contents_id"));
            if (recommendContentId != tmpContentId) {
                continue;
            } else {
                File f = new File(obj.getString("image_package"));
                fileItem = new FileItem();
                fileItem.setUrl("http://static.shop-assets.example/static/shop/deco/" + f.getPath());
                fileItem.setFileName(f.getName());
                fileItem.setDirectory("".equals(f.getParent()) || f.getParent() == null ? httpURL : httpURL + f.getParent());
                fileItem.setFilePath(httpURL + f.getPath());
                files.add(fileItem);

                f = new File(obj.getString("image_list"));
                fileItem = new FileItem();
                fileItem.setUrl("http://static.shop-assets.example/static/shop/deco/" + f.getPath());
                fileItem.setFileName(f.getName());
                fileItem.setDirectory("".equals(f.getParent()) || f.getParent() == null ? httpURL : httpURL + f.getParent());
                fileItem.setFilePath(httpURL + f.getPath());
                files.add(fileItem);
                break;
            }
        }
        return files;
    }

    /**
     * Adds one FileItem per category entry, in response order, with its URL built on the fixed
     * category image base.
     */
    public static List<FileItem> parseCategoryFiles(String response, String httpURL) throws JSONException {
        JSONObject jsonObj = new JSONObject(response);
        JSONArray contents = jsonObj.getJSONArray("category");
        List<FileItem> categoryIcons = new ArrayList<FileItem>();
        for (int i = 0; i < contents.length(); i++) {
            FileItem fileItem;
            JSONObject obj = contents.getJSONObject(i);
            File f = new File(obj.getString("image_path"));
            fileItem = new FileItem();
            fileItem.setUrl("http://static.shop-assets.example/static/shop/category/" + f.getPath());
            fileItem.setFileName(f.getName());
            fileItem.setDirectory("".equals(f.getParent()) || f.getParent() == null ? httpURL : httpURL + f.getParent());
            fileItem.setFilePath(httpURL + f.getPath());
            categoryIcons.add(fileItem);
        }
        return categoryIcons;
    }

    /**
     * Adds one FileItem per reward entry, in response order. Unlike parseRewards, there is no date
     * or install filtering, so files are listed even for rewards that parseRewards would hide.
     */
    public static List<FileItem> parseRewardFiles(String response, String httpURL) throws JSONException {
        List<FileItem> fileRewardIcon = new ArrayList<FileItem>();
        JSONObject jsonObj = new JSONObject(response);
        JSONArray contents = jsonObj.getJSONArray("reward");
        for (int i = 0; i < contents.length(); i++) {
            JSONObject obj = contents.getJSONObject(i);
            File f = new File(obj.getString("image_path"));
            FileItem fileItem = new FileItem();
            fileItem.setUrl("http://static.shop-assets.example/static/shop/reward/" + f.getPath());
            fileItem.setFileName(f.getName());
            fileItem.setDirectory("".equals(f.getParent()) || f.getParent() == null ? httpURL : httpURL + f.getParent());
            fileRewardIcon.add(fileItem);
        }
        return fileRewardIcon;
    }

    /**
     * File-level counterpart of parseCustomCategoryContents. It uses the same header and category
     * matching, but pages over file positions instead of rows, because each matching content
     * contributes two files.
     */
    public static List<FileItem> parseCustomCategoryFiles(String response, String customCategory, String httpURL, int from, int count)
            throws JSONException {
        List<FileItem> files = new ArrayList<FileItem>();
        List<FileItem> result = new ArrayList<FileItem>();

        // every content contributes two files
        int offset = (from - 1) * 2;
        // offset and limit turn the 1-based content page into file positions, with limit as an
        // exclusive end. Example: from=3, count=5 gives offset 4 and limit 10, i.e. the files of
        // the third through fifth matches.
        int limit = count * 2;

        JSONObject jo = new JSONObject(response);
        JSONArray joContents = jo.getJSONArray("contents");
        JSONArray joCustomCategory = jo.getJSONArray("category_custom");
        if (joContents.length() == 0) {
            return result;
        }

        FileItem fileItem;
        // On page one, the matching category_custom entry adds its top image as the first file.
        // limit grows by one so this extra file does not push out a content file. Example: from=1,
        // count=10 gives offset 0 and limit 21.
        if (1 == from && joCustomCategory.length() > 0) {
            // server return json file from page-1
            for (int i = 0; i < joCustomCategory.length(); i++) {
                JSONObject joCC = joCustomCategory.getJSONObject(i);
                if (customCategory.equals(joCC.getString("name"))) {
                    File f = new File(joCC.getString("top_image_path"));
                    fileItem = new FileItem();
                    fileItem.setUrl("http://static.shop-assets.example/static/shop/category/" + f.getPath());
                    fileItem.setFileName(f.getName());
                    fileItem.setDirectory("".equals(f.getParent()) || f.getParent() == null ? httpURL : httpURL + f.getParent());
                    fileItem.setFilePath(httpURL + f.getPath());
                    files.add(fileItem);
                    limit += 1;
                    break;
                }
            }
        }

        // Each matching content appends its package image and then its list image, so the two
        // files of one content stay adjacent.
        for (int i = 0; i < joContents.length(); i++) {
            JSONObject jsonObj = joContents.getJSONObject(i);

            JSONArray joCategoryNames = jsonObj.getJSONArray("category_name");
            for (int c = 0; c < joCategoryNames.length(); c++) {
                if (customCategory.equals(joCategoryNames.getString(c))) {
                    File f = new File(jsonObj.getString("image_package"));
                    fileItem = new FileItem();
                    fileItem.setUrl("http://static.shop-assets.example/static/shop/deco/" + f.getPath());
                    fileItem.setFileName(f.getName());
                    fileItem.setDirectory("".equals(f.getParent()) || f.getParent() == null ? httpURL : httpURL + f.getParent());
                    fileItem.setFilePath(httpURL + f.getPath());
                    files.add(fileItem);

                    f = new File(jsonObj.getString("image_list"));
                    fileItem = new FileItem();
                    fileItem.setUrl("http://static.shop-assets.example/static/shop/deco/" + f.getPath());
                    fileItem.setFileName(f.getName());
                    fileItem.setDirectory("".equals(f.getParent()) || f.getParent() == null ? httpURL : httpURL + f.getParent());
                    fileItem.setFilePath(httpURL + f.getPath());
                    files.add(fileItem);
                }
            }
        }

        // A page starting past the end of the list is empty. Otherwise limit is clamped to the
        // list size before slicing.
        if (files.size() < offset) {
            return result;
        }
        limit = (files.size() < limit) ? files.size() : limit;
        for (int j = offset; j < limit; j++) {
            result.add(files.get(j));
        }
        return result;
    }

    /**
     * Uses the same slicing as parseContents (0-based from, exclusive end count clamped to the
     * array length), but adds two FileItems per content: package image, then list image. An empty
     * array needs no special case; with from 0, count clamps to 0 and nothing is added.
     */
    public static List<FileItem> parseContentFileRange(String response, String httpURL, int from, int count) throws JSONException {
        List<FileItem> contentFiles = new ArrayList<FileItem>();
        JSONObject jsonObj = new JSONObject(response);
        JSONArray contents = jsonObj.getJSONArray("contents");
        if (contents.length() < from)
            return contentFiles;

        count = (contents.length() < count) ? contents.length() : count;
        FileItem fileItem;
        for (int i = from; i < count; i++) {
            fileItem = new FileItem();
            JSONObject obj = contents.getJSONObject(i);
            File f = new File(obj.getString("image_package"));
            fileItem.setUrl("http://static.shop-assets.example/static/shop/deco/" + f.getPath());
            fileItem.setDirectory("".equals(f.getParent()) || f.getParent() == null ? httpURL : httpURL + f.getParent());
            fileItem.setFileName(f.getName());
            fileItem.setFilePath(httpURL + f.getPath());
            contentFiles.add(fileItem);

            fileItem = new FileItem();
            f = new File(obj.getString("image_list"));
            fileItem.setUrl("http://static.shop-assets.example/static/shop/deco/" + f.getPath());
            fileItem.setDirectory("".equals(f.getParent()) || f.getParent() == null ? httpURL : httpURL + f.getParent());
            fileItem.setFileName(f.getName());
            fileItem.setFilePath(httpURL + f.getPath());
            contentFiles.add(fileItem);
        }
        return contentFiles;
    }

    /**
     * Maps each productList entry to a Product. The point label is the point_pt text with "coin"
     * appended; for example, "100" becomes "100coin".
     */
    public static List<Product> parseProducts(String response) throws JSONException {
        List<Product> products = new ArrayList<Product>();
        JSONObject jsonObj = new JSONObject(response);
        JSONArray productArr = jsonObj.getJSONArray("productList");
        for (int i = 0; i < productArr.length(); i++) {
            JSONObject obj = productArr.getJSONObject(i);
            Product product = new Product();
            product.setPurchaseId(obj.getString("purchase_id"));
            product.setMarketUrl(obj.getString("market_url"));
            product.setPointLabel(obj.getString("point_pt") + "coin");
            products.add(product);
        }
        return products;
    }

    /**
     * Builds the list of rewards to show. Unlike the other parsers, this method catches JSON
     * errors: it logs the stack trace and returns the rewards built so far, left unsorted if the
     * failure happened inside the loop. Flags kept in RewardStatusStore, keyed by
     * intent_reward_id, decide which rewards are skipped.
     */
    public static List<Reward> parseRewards(Context context, String httpUrl, String response) {
        List<Reward> rewards = new ArrayList<Reward>();
        Reward reward;
        RewardStatusStore rewardStore = new RewardStatusStore(context);
        try {
            JSONObject jsonObj = new JSONObject(response);
            JSONArray jsonArray = jsonObj.getJSONArray("reward");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String rewardId = obj.getString("intent_reward_id");
                // on first sight, remember whether the target app was already installed
                if (!rewardStore.isChecked(rewardId)) {
                    String packageName = obj.getString("package_name");
                    // The install probe runs only on the first sight of a rewardId. After that,
                    // the checked flag prevents further probes, so an app installed later is not
                    // detected by this method.
                    if (AppUtils.isInstalled(context, packageName)) {
                        rewardStore.setInstalled(rewardId, true);
                    }

                    // checked is set after the probe whether or not the app was found. If reading
                    // package_name throws, checked stays unset and the probe repeats on the next
                    // call.
                    rewardStore.setChecked(rewardId, true);
                }

                // A reward recorded as installed is skipped on this call and on every later one,
                // because this method only ever sets the installed flag to true.
                if (rewardStore.isInstalled(rewardId)) {
                    continue;
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat();
                    sdf.setLenient(true);
                    sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
                    // Uses the same window as the banners. Unparsable dates (-1), or a current
                    // time outside start..expire (both ends inclusive), drop the reward.
                    long startTimestamp = parseDate(obj.getString("start_at"));
                    long expireTimestamp = parseDate(obj.getString("expire_at"));
                    if (startTimestamp != -1 && expireTimestamp != -1) {
                        long currentTimestamp = new Date().getTime();
                        if (currentTimestamp < startTimestamp || currentTimestamp > expireTimestamp) {
                            continue;
                        }
                    } else {
                        continue;
                    }

                    reward = new Reward();
                    reward.setViewType(1);
                    reward.setRewardId(obj.getString("intent_reward_id"));
                    reward.setRewardIdHash(obj.getString("intent_reward_id_hash"));
                    reward.setAppName(obj.getString("display_app_name"));
                    reward.setAppOverview(obj.getString("display_app_overview"));
                    reward.setDisplayText(obj.getString("display_text"));
                    reward.setDisplayType(obj.getString("display_type"));
                    reward.setImageUrl(httpUrl + "reward/" + obj.getString("image_path"));
                    reward.setMarketUrl(obj.getString("market_url"));
                    reward.setPackageName(obj.getString("package_name"));
                    reward.setRewardType(obj.getString("reward_type"));
                    reward.setAddPoint(obj.getString("add_point"));
                    // Stores the parsed millisecond timestamps, not the raw date strings.
                    reward.setStartAt(startTimestamp);
                    reward.setExpireAt(expireTimestamp);
                    reward.setOrderNum(obj.getString("order_num"));
                    rewards.add(reward);
                }
            }

            // Sorting runs only after the whole array has parsed, and the order comes entirely
            // from RewardComparator.
            Collections.sort(rewards, new RewardComparator());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rewards;
    }

    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" pattern in the default locale and time zone and returns
     * epoch milliseconds, or -1 on a ParseException. SimpleDateFormat keeps mutable parse state,
     * so creating one per call means no instance is shared between callers. parse(String) may stop
     * before the end of the input, so trailing text after the seconds is ignored.
     */
    public static long parseDate(String date) {
        long timestamp = -1;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            timestamp = sdf.parse(date).getTime();
        } catch (ParseException e) {
            timestamp = -1;
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * is_guest is read as a string and becomes true only for "true" in any letter case. point and
     * candy are kept as strings.
     */
    public static UserInfo parseUserInfo(String response) throws JSONException {
        UserInfo userInfo = new UserInfo();
        JSONObject jsonObj = new JSONObject(response);
        boolean isGuest = Boolean.parseBoolean(jsonObj.getString("is_guest"));
        userInfo.setPoint(jsonObj.getString("point"));
        userInfo.setCandy(jsonObj.getString("candy"));
        userInfo.setGuest(isGuest);
        return userInfo;
    }

    /**
     * Returns the point value as text. A missing key throws JSONException.
     */
    public static String parsePoint(String response) throws JSONException {
        JSONObject jsonObj = new JSONObject(response);
        return jsonObj.getString("point");
    }

    /**
     * Sets purchased to "1" on the first entry whose contents_id equals contentID and is not
     * already "1", then returns the whole response re-serialized. Entries already marked purchased
     * are passed over, so with duplicate ids a later unpurchased entry is the one updated. With no
     * match, the JSON is returned unchanged apart from re-serialization. Every entry scanned must
     * carry purchased, because it is read before the id comparison.
     */
    public static String markPurchased(String response, String contentID) throws JSONException {
        JSONObject jsonObj = new JSONObject(response);
        JSONArray contents = jsonObj.getJSONArray("contents");
        for (int i = 0; i < contents.length(); i++) {
            JSONObject obj = contents.getJSONObject(i);
            String tmpContentId = obj.getString("contents_id");
            String isPurchased = obj.getString("purchased");
            if (contentID.equals(tmpContentId)) {
                if ("1".equals(isPurchased)) {
                    continue;
                } else {
                    // The value is stored as the string "1", so the "1".equals checks in the other
                    // parsers read it as purchased.
                    obj.put("purchased", "1");
                    break;
                }
            }
        }

        return jsonObj.toString();
    }

    /**
     * getInt accepts numbers or numeric strings and throws JSONException on anything else.
     * executed_at is kept as the raw string.
     */
    public static List<PurchaseHistory> parsePurchaseHistory(String response) throws JSONException {
        List<PurchaseHistory> purchaseHistories = new ArrayList<PurchaseHistory>();
        JSONObject jsonObj = new JSONObject(response);
        JSONArray contents = jsonObj.getJSONArray("purchaseList");
        for (int i = 0; i < contents.length(); i++) {
            JSONObject obj = contents.getJSONObject(i);
            PurchaseHistory ph = new PurchaseHistory();
            ph.setCategory(obj.getInt("phistory_category"));
            ph.setPoint(obj.getInt("point"));
            ph.setExecutedAt(obj.getString("executed_at"));
            purchaseHistories.add(ph);
        }

        return purchaseHistories;
    }

    /**
     * Returns transaction_id as text. A missing key throws JSONException.
     */
    public static String parseTransactionId(String response) throws JSONException {
        JSONObject jsonObj = new JSONObject(response);
        return jsonObj.getString("transaction_id");
    }

    /**
     * Returns -1 when status is present but is not an integer string. A missing status still
     * throws JSONException.
     */
    public static int parseStatus(String response) throws JSONException {
        JSONObject jsonObj = new JSONObject(response);
        int status = -1;
        try {
            status = Integer.parseInt(jsonObj.getString("status"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Works like parseStatus, but uses -99999 as the result for an errcode that is not an integer
     * string.
     */
    public static int parseErrorCode(String response) throws JSONException {
        JSONObject jsonObj = new JSONObject(response);
        int errorCode = -99999;
        try {
            errorCode = Integer.parseInt(jsonObj.getString("errcode"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return errorCode;
    }

    /**
     * Returns uid as text. A missing key throws JSONException.
     */
    public static String parseUid(String response) throws JSONException {
        JSONObject jsonObj = new JSONObject(response);
        return jsonObj.getString("uid");
    }
}
