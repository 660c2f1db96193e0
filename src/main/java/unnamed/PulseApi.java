/*
 * Builds request URLs for a remote content API and turns the JSON replies into typed ApiResponse
 * objects. Each public method either assembles a URL from apiDomain, an endpoint name, the API key
 * and optional paging, filter, feature or search parameters, or forwards fixed arguments to one of
 * those builders. Requests go through HttpStreamOpener and JsonParser, mostly via fetchJson, with
 * a Gson TypeToken choosing the model type. Every builder logs its URL with the key masked and
 * returns null on any exception, so callers must handle null as well as unsuccessful responses.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.teldalio.pulse.model.GenreModel;
import com.teldalio.pulse.model.PlaylistModel;
import com.teldalio.pulse.model.RadioModel;
import com.teldalio.pulse.model.ThemeModel;
import com.teldalio.pulse.model.UIConfigModel;
import com.teldalio.pulse.model.VideoModel;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class PulseApi implements Repository {

  /**
   * The main theme is requested as a single item: offset 0, limit 1, with the is_main_theme flag
   * set.
   */
  public static ApiResponse<ThemeModel> getMainThemes(Context context,
      String apiDomain, String apiKey) {
    return fetchThemes(context, apiDomain, apiKey, 0, 1, true);
  }

  /**
   * Reads a bundled asset with the same JSON parsing as the network calls; any failure, such as a
   * missing asset or malformed JSON, is printed and yields null.
   */
  public static <T> ApiResponse<T> fromAsset(Context context, String asset,
      Type type) {
    try {
      InputStream is = context.getAssets().open(asset);
      // The reader uses the platform default charset.
      InputStreamReader reader = new InputStreamReader(is);
      return JsonParser.parse(reader, type);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Shared fetch step: opens the URL through HttpStreamOpener, parses the reply as the given type,
   * and turns any exception into a printed stack trace and a null result.
   */
  private static <T> ApiResponse<T> fetchJson(Context context, String url,
      Type type) {
    try {
      return JsonParser.parse(HttpStreamOpener.open(context, url), type);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Fetches all genres in one request; no paging or filter parameters are sent.
   */
  public static ApiResponse<GenreModel> getGenres(Context context,
      String apiDomain, String apiKey) {
    try {

      // String.format only inserts the endpoint name, giving "api/getGenres?"; apiDomain is
      // prepended as is, so it must carry its own trailing slash.
      String urlParam = String.format("api/%1$s?", "getGenres");
      String url = apiDomain + urlParam + "api_key=" + apiKey;
      AppLogger.debug("sreamingpulse", "==========>getListGenreModel=" + maskApiKey(url, apiKey));
      // Unlike the other builders, this one parses directly instead of going through fetchJson;
      // its exceptions are still caught below.
      return JsonParser.parse(HttpStreamOpener.open(context, url), new TypeToken<ApiResponse<GenreModel>>() {
      }.getType());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Paging parameters are optional: offset is sent when it is zero or more, so -1 omits it, and
   * limit is sent only when positive. featureOnly takes precedence over query.
   */
  public static ApiResponse<VideoModel> getLiveTvs(Context context,
      String apiDomain,
      String apiKey, String query, int offset, int limit, boolean featureOnly) {
    try {

      final StringBuilder requestBuilder = new StringBuilder(apiDomain);
      String urlParam = String.format("api/%1$s?", "getLiveTvs");
      requestBuilder.append(urlParam).append("api_key=").append(apiKey);
      if (offset >= 0) {
        requestBuilder.append("&offset=").append(offset);
      }
      if (limit > 0) {
        requestBuilder.append("&limit=").append(limit);
      }
      // Example: featureOnly true with query "news" sends &is_feature=1 and drops the query; with
      // featureOnly false and an empty or null query, neither parameter is added.
      if (featureOnly) {
        requestBuilder.append("&is_feature=1");
      } else {
        if (!TextUtils.isEmpty(query)) {
          // Only the free-text query goes through UrlEncoder; numbers and fixed flags are appended
          // raw.
          requestBuilder.append("&q=").append(UrlEncoder.encode(query));
        }
      }
      String url = requestBuilder.toString();
      AppLogger.debug("sreamingpulse", "==========>getListLiveTvModel=" + maskApiKey(url, apiKey));
      return fetchJson(context, url, new TypeToken<ApiResponse<VideoModel>>() {
      }.getType());
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Playlist lookup with no search text and no feature filtering.
   */
  public static ApiResponse<RadioModel> getMusicsByPlaylist(Context context,
      String apiDomain, String apiKey, long playlist_id, int offset, int limit) {
    return getMusics(context, apiDomain, apiKey, playlist_id, null, offset,
        limit, false);
  }

  /**
   * Uses the same URL scheme as getLiveTvs plus an optional playlist_id, then marks each returned
   * item as a music file before handing back the response.
   */
  public static ApiResponse<RadioModel> getMusics(Context context,
      String apiDomain, String apiKey, long playlist_id, String query,
      int offset, int limit, boolean featureOnly) {
    try {
      StringBuilder requestBuilder = new StringBuilder(apiDomain);
      requestBuilder.append(String.format("api/%1$s?", "getMusics"))
          .append("api_key=").append(apiKey);
      // Example: offset 0, limit 20, playlist 7, no query and featureOnly false give apiDomain +
      // "api/getMusics?api_key=" + key + "&offset=0&limit=20&playlist_id=7".
      if (offset >= 0) {
        requestBuilder.append("&offset=").append(offset);
      }
      if (limit > 0) {
        requestBuilder.append("&limit=").append(limit);
      }

      AppLogger.debug("DCM", "======>getListMusics =" + playlist_id);
      // Zero or negative ids omit the filter, which is why the featured and search calls pass 0.
      if (playlist_id > 0) {
        requestBuilder.append("&playlist_id=").append(playlist_id);
      }
      if (featureOnly) {
        requestBuilder.append("&is_feature=1");
      } else {
        if (!TextUtils.isEmpty(query)) {
          requestBuilder.append("&q=").append(UrlEncoder.encode(query));
        }
      }
      String url = requestBuilder.toString();
      AppLogger.debug("sreamingpulse", "==========>getListMusics=" + maskApiKey(url, apiKey));
      ApiResponse<RadioModel> response = fetchJson(context, url,
          new TypeToken<ApiResponse<RadioModel>>() {
          }.getType());
      // Items are flagged only for a successful response that has data; a null or failed response
      // is returned unchanged.
      if (response != null && response.isSuccess() && response.hasData()) {
        for (RadioModel item : response.getList()) {
          item.setMusicFile(true);
        }
      }
      return response;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Playlist listing with optional paging, feature flag or search text; featureOnly suppresses the
   * query.
   */
  public static ApiResponse<PlaylistModel> getPlaylists(Context context,
      String apiDomain, String apiKey, String query, int offset, int limit,
      boolean featureOnly) {
    try {
      StringBuilder requestBuilder = new StringBuilder(apiDomain);
      requestBuilder.append(String.format("api/%1$s?", "getPlaylists"))
          .append("api_key=").append(apiKey);
      if (offset >= 0) {
        requestBuilder.append("&offset=").append(offset);
      }
      if (limit > 0) {
        requestBuilder.append("&limit=").append(limit);
      }
      if (featureOnly) {
        requestBuilder.append("&is_feature=1");
      } else {
        if (!TextUtils.isEmpty(query)) {
          requestBuilder.append("&q=").append(UrlEncoder.encode(query));
        }
      }
      String url = requestBuilder.toString();
      AppLogger.debug("sreamingpulse", "==========>getPlaylist=" + maskApiKey(url, apiKey));
      return fetchJson(context, url, new TypeToken<ApiResponse<PlaylistModel>>() {
      }.getType());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static ApiResponse<RadioModel> getRadios(Context context,
      String apiDomain, String apiKey, int offset, int limit) {
    // Passing -1 as genreId and a null query leaves both filters out, giving the unfiltered radio
    // list.
    return getRadioList(context, apiDomain, apiKey, -1, null, offset, limit,
        false);
  }

  public static ApiResponse<RadioModel> getRadiosByGenre(Context context,
      String apiDomain, String apiKey, long genreId, int offset, int limit) {
    return getRadioList(context, apiDomain, apiKey, genreId, null, offset,
        limit, false);
  }

  /**
   * Differs from the other builders: the query is appended whether or not featureOnly is set, so a
   * featured search sends both &is_feature=1 and &q=.
   */
  public static ApiResponse<RadioModel> getRadioList(Context context,
      String apiDomain, String apiKey, long genreId, String query, int offset,
      int limit, boolean featureOnly) {
    try {
      StringBuilder requestBuilder = new StringBuilder(apiDomain);
      requestBuilder.append(String.format("api/%1$s?", "getRadios"))
          .append("api_key=").append(apiKey);
      if (offset >= 0) {
        requestBuilder.append("&offset=").append(offset);
      }
      if (limit > 0) {
        requestBuilder.append("&limit=").append(limit);
      }
      // As with playlist ids, only positive genre ids are sent.
      if (genreId > 0) {
        requestBuilder.append("&genre_id=").append(genreId);
      }
      if (featureOnly) {
        requestBuilder.append("&is_feature=1");
      }
      if (!TextUtils.isEmpty(query)) {
        requestBuilder.append("&q=").append(UrlEncoder.encode(query));
      }
      String url = requestBuilder.toString();
      AppLogger.debug("sreamingpulse", "==========>getListRadioModel=" + maskApiKey(url, apiKey));
      return fetchJson(context, url, new TypeToken<ApiResponse<RadioModel>>() {
      }.getType());
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Plain theme paging; the main-theme flag stays off.
   */
  public static ApiResponse<ThemeModel> getThemes(Context context,
      String apiDomain, String apiKey, int offset, int limit) {
    return fetchThemes(context, apiDomain, apiKey, offset, limit, false);
  }

  /**
   * Themes accept no search text; isMainTheme adds is_main_theme=1 after the paging parameters.
   */
  private static ApiResponse<ThemeModel> fetchThemes(Context context,
      String apiDomain, String apiKey, int offset, int limit,
      boolean isMainTheme) {
    try {
      StringBuilder requestBuilder = new StringBuilder(apiDomain);
      requestBuilder.append(String.format("api/%1$s?", "getThemes"))
          .append("api_key=").append(apiKey);
      if (offset >= 0) {
        requestBuilder.append("&offset=").append(offset);
      }
      if (limit > 0) {
        requestBuilder.append("&limit=").append(limit);
      }
      if (isMainTheme) {
        requestBuilder.append("&is_main_theme=").append(1);
      }
      String url = requestBuilder.toString();
      AppLogger.debug("sreamingpulse", "==========>getListThemes=" + maskApiKey(url, apiKey));
      return fetchJson(context, url, new TypeToken<ApiResponse<ThemeModel>>() {
      }.getType());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static ApiResponse<VideoModel> getFeaturedLiveTvs(Context context,
      String apiDomain,
      String apiKey, int offset, int limit) {
    return getLiveTvs(context, apiDomain, apiKey, null, offset, limit, true);
  }

  public static ApiResponse<RadioModel> getFeaturedRadios(Context context,
      String apiDomain, String apiKey, int offset, int limit) {
    return getRadioList(context, apiDomain, apiKey, -1, null, offset, limit,
        true);
  }

  public static ApiResponse<RadioModel> getFeaturedMusics(Context context,
      String apiDomain, String apiKey, int offset, int limit) {
    // Passing 0 as playlist id leaves the playlist filter off, so only the feature flag and paging
    // restrict the results.
    return getMusics(context, apiDomain, apiKey, 0, null, offset, limit, true);
  }

  public static ApiResponse<PlaylistModel> getFeaturedPlaylists(Context context,
      String apiDomain, String apiKey, int offset, int limit) {
    return getPlaylists(context, apiDomain, apiKey, null, offset, limit, true);
  }

  public static ApiResponse<VideoModel> getFeaturedVideos(Context context,
      String apiDomain, String apiKey, int offset, int limit) {
    // Featured videos likewise pass playlist id 0, so only the feature flag and paging apply.
    return getVideos(context, apiDomain, apiKey, 0, null, offset, limit, true);
  }

  public static ApiResponse<VideoModel> getVideosByPlaylist(Context context,
      String apiDomain, String apiKey, long playlistId, int offset, int limit) {
    return getVideos(context, apiDomain, apiKey, playlistId, null, offset,
        limit, false);
  }

  /**
   * Mirrors getMusics for videos, including the positive-only playlist_id, but returns the parsed
   * response without touching its items.
   */
  public static ApiResponse<VideoModel> getVideos(Context context,
      String apiDomain, String apiKey, long playlistId, String query,
      int offset, int limit, boolean featureOnly) {
    try {
      StringBuilder requestBuilder = new StringBuilder(apiDomain);
      requestBuilder.append(String.format("api/%1$s?", "getVideos"))
          .append("api_key=").append(apiKey);
      if (offset >= 0) {
        requestBuilder.append("&offset=").append(offset);
      }
      if (limit > 0) {
        requestBuilder.append("&limit=").append(limit);
      }
      if (playlistId > 0) {
        requestBuilder.append("&playlist_id=").append(playlistId);
      }
      if (featureOnly) {
        requestBuilder.append("&is_feature=1");
      } else {
        if (!TextUtils.isEmpty(query)) {
          requestBuilder.append("&q=").append(UrlEncoder.encode(query));
        }
      }

      String url = requestBuilder.toString();
      AppLogger.debug("sreamingpulse", "==========>getListVideoModel=" + maskApiKey(url, apiKey));
      return fetchJson(context, url, new TypeToken<ApiResponse<VideoModel>>() {
      }.getType());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Fetches remote configuration from the getRemoteConfigs endpoint, with the API key as the only
   * parameter.
   */
  public static ApiResponse<UIConfigModel> getUiConfig(Context context,
      String apiDomain,
      String apiKey) {
    try {
      String urlParam = String.format("api/%1$s?", "getRemoteConfigs");
      String url = apiDomain + urlParam + "api_key=" + apiKey;
      AppLogger.debug("sreamingpulse", "==========>getUIConfigModel=" + maskApiKey(url, apiKey));
      return fetchJson(context, url, new TypeToken<ApiResponse<UIConfigModel>>() {
      }.getType());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * The search wrappers share one pattern: they pass the query with featureOnly false so it is not
   * dropped, and pass 0 or -1 for ids so that category filters are skipped.
   */
  public static ApiResponse<VideoModel> searchLiveTvs(Context context,
      String apiDomain,
      String apiKey, String query, int offset, int limit) {
    return getLiveTvs(context, apiDomain, apiKey, query, offset, limit, false);
  }

  public static ApiResponse<RadioModel> searchMusics(Context context,
      String apiDomain,
      String apiKey, String query, int offset, int limit) {
    return getMusics(context, apiDomain, apiKey, 0, query, offset, limit, false);
  }

  public static ApiResponse<PlaylistModel> searchPlaylists(Context context,
      String apiDomain, String apiKey, String query, int offset, int limit) {
    return getPlaylists(context, apiDomain, apiKey, query, offset, limit, false);
  }

  public static ApiResponse<RadioModel> searchRadios(Context context,
      String apiDomain,
      String apiKey, String query, int offset, int limit) {
    return getRadioList(context, apiDomain, apiKey, -1, query, offset, limit,
        false);
  }

  public static ApiResponse<VideoModel> searchVideos(Context context,
      String apiDomain,
      String apiKey, String query, int offset, int limit) {
    return getVideos(context, apiDomain, apiKey, 0, query, offset, limit, false);
  }

  // Keeps the API key out of logged request URLs.
  private static String maskApiKey(String url, String apiKey) {
    // String.replace with an empty target would insert the mask between every character, so an
    // empty or null key returns the URL unchanged.
    if (TextUtils.isEmpty(apiKey)) {
      return url;
    }
    // Every occurrence of the key is replaced, including any that happen to appear elsewhere in
    // the URL.
    return url.replace(apiKey, "***");
  }

}
