/*
 * Loads posts, account details, comments and picture URLs for configured social networks and
 * delivers them through asynchronous callbacks. Each public method dispatches on the network type
 * to a private loader. That loader calls the shared repository, converts the returned DTOs into
 * model objects and forwards the result, or passes failures straight through. Facebook posts take
 * an extra step: after conversion they are walked one by one, and a photo's details are fetched
 * before the next post is handled. The callback gets the whole list only once every post has been
 * visited. Instagram requests fail at once with an exception.
 */
package fr.zenberel.modules.socialplus.core;

import android.view.ViewGroup;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache.Callback;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.socialplus.core.model.Comment;
import fr.zenberel.modules.socialplus.core.model.FacebookItem;
import fr.zenberel.modules.socialplus.core.model.Item;
import fr.zenberel.modules.socialplus.core.model.Network;
import fr.zenberel.modules.socialplus.core.model.NetworkInfos;
import fr.zenberel.modules.socialplus.core.rest.SocialPlusRepository;
import fr.zenberel.modules.socialplus.core.rest.converter.FacebookCommentsConverter;
import fr.zenberel.modules.socialplus.core.rest.converter.FacebookConverter;
import fr.zenberel.modules.socialplus.core.rest.converter.FacebookPageConverter;
import fr.zenberel.modules.socialplus.core.rest.converter.TwitterConverter;
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookAccountInfoDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookCommentsDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookImageDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookItemsDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookObjectDetailDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.NetworkResultDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.TwitterAccountDTO;
import fr.zenberel.modules.socialplus.core.rest.dto.TwitterItemDTO;

import java.util.Iterator;
import java.util.List;

public class SocialPlusManager extends AbstractManager {

    /**
     * One converter of each kind and one repository per manager are reused for every request.
     */
    private FacebookPageConverter facebookPageConverter = new FacebookPageConverter();
    private FacebookConverter facebookConverter = new FacebookConverter();
    private FacebookCommentsConverter facebookCommentsConverter = new FacebookCommentsConverter();
    private TwitterConverter twitterConverter = new TwitterConverter();

    private SocialPlusRepository repository = new SocialPlusRepository();


    ///////////////////////////////////////////////////////
    // Networks items

    public void retrieveItems(
            final Network network,
            final int cacheStrategy,
            final Callback<List<? extends Item>> callback) {

        // The network key means a page id for Facebook and a user screen name for Twitter.
        String networkKey = network.getKey();
        switch (network.getType()) {
            case FACEBOOK:
                loadFacebookItems(networkKey, cacheStrategy, callback);
                break;
            case TWITTER:
                loadTwitterItems(networkKey, cacheStrategy, callback);
                break;
            case INSTAGRAM:
                // Reported as a failure through the callback, so callers get an answer without a
                // network request.
                callback.onDataNotRetrieved(new Exception("Instagram is no longer supported"));
                break;
        }
    }

    /**
     * Retrieve items (posts) from Facebook page
     */
    private void loadFacebookItems(
            final String facebookPageId,
            final int cacheStrategy,
            final Callback<List<? extends Item>> callback) {

        // The caller's cache strategy applies to the post list and later to each photo-detail
        // request.
        repository.getFacebookItems(facebookPageId, cacheStrategy, new Callback<FacebookItemsDTO>() {

            @Override
            public void onDataRetrieved(FacebookItemsDTO dto, boolean fromCache, Exception exception) {

                // Convert posts
                List<FacebookItem> items = facebookConverter.fromDTO(dto.getData());

                // For each post, try to get details to retrieve image
                loadFacebookItemsDetail(items.iterator(), items, cacheStrategy, callback);
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                callback.onDataNotRetrieved(exception);
            }
        });
    }

    /**
     * Get details for each Facebook post to display their image
     */
    private void loadFacebookItemsDetail(
            final Iterator<FacebookItem> iterator,
            final List<FacebookItem> items,
            final int cacheStrategy,
            final Callback<List<? extends Item>> callback) {

        // Walks the items one at a time by recursion: each branch moves on to the next item only
        // after the current one is done, so at most one detail request is running.
        if (iterator.hasNext()) {
            final FacebookItem item = iterator.next();
            // Only photos with an object id need a detail request; the other types are handled
            // locally, and a post without an object id gets no picture.
            if (FacebookItem.TYPE_PHOTO.equals(item.getType()) && item.getObjectId() != null) {

                repository.getFacebookObjectDetail(item.getObjectId(), cacheStrategy, new Callback<FacebookObjectDetailDTO>() {

                    @Override
                    public void onDataRetrieved(FacebookObjectDetailDTO dto, boolean fromCache, Exception exception) {
                        // Changes the item object that is already in the list, so no rebuild is
                        // needed.
                        item.setImageUrl(dto.getSource());
                        item.setImageWidth(dto.getWidth());
                        item.setImageHeight(dto.getHeight());

                        // Moves on to the next post only after this request has answered.
                        loadFacebookItemsDetail(iterator, items, cacheStrategy, callback);
                    }

                    @Override
                    public void onDataNotRetrieved(Exception exception) {
                        // A failed detail request is skipped: the post keeps no image and the walk
                        // continues, so one failure does not fail the whole list.
                        loadFacebookItemsDetail(iterator, items, cacheStrategy, callback);
                    }
                });
            } else if (FacebookItem.TYPE_VIDEO.equals(item.getType()) && item.getObjectId() != null) {
                // Videos need no request; the picture URL is built from the object id.
                item.setImageUrl("https://graph.facebook.com/" + item.getObjectId() + "/picture");
                // The image size is unknown here, so both dimensions use WRAP_CONTENT (the value
                // -2) to let the view size the image.
                item.setImageWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                item.setImageHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                loadFacebookItemsDetail(iterator, items, cacheStrategy, callback);
            } else {
                loadFacebookItemsDetail(iterator, items, cacheStrategy, callback);
            }
        } else {
            // Called once, after the iterator is exhausted; fromCache is always false and
            // exception null, even if some details came from the cache.
            callback.onDataRetrieved(items, false, null);
        }
    }

    private void loadTwitterItems(
            final String twitterUserScreenName,
            final int cacheStrategy,
            final Callback<List<? extends Item>> callback) {

        // The screen name is the network key.
        repository.getTwitterTimeline(twitterUserScreenName, cacheStrategy, new Callback<List<TwitterItemDTO>>() {

            @Override
            public void onDataRetrieved(List<TwitterItemDTO> items, boolean fromCache, Exception exception) {
                // Both cache flag and exception are passed on unchanged.
                callback.onDataRetrieved(twitterConverter.fromDTO(items), fromCache, exception);
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                callback.onDataNotRetrieved(exception);
            }
        });
    }

    ///////////////////////////////////////////////////////
    // Networks accounts

    public void retrieveUserAccounts(final Network network, final int cacheStrategy, final Callback<NetworkInfos> callback) {

        String networkKey = network.getKey();
        switch (network.getType()) {
            case FACEBOOK:
                loadNetworkFacebookAccount(networkKey, cacheStrategy, callback);
                break;
            case TWITTER:
                loadNetworkTwitterAccount(networkKey, cacheStrategy, callback);
                break;
            case INSTAGRAM:
                callback.onDataNotRetrieved(new Exception("Instagram is no longer supported"));
                break;
        }
    }

    private void loadNetworkFacebookAccount(
            final String facebookPageId,
            final int cacheStrategy,
            final Callback<NetworkInfos> callback) {

        repository.getFacebookAccountDetail(facebookPageId, cacheStrategy, new Callback<FacebookAccountInfoDTO>() {

            @Override
            public void onDataRetrieved(FacebookAccountInfoDTO dto, boolean fromCache, Exception exception) {
                // The converter fills the page data; the key and type are set afterwards so the
                // result matches the requested network.
                final NetworkInfos infos = facebookPageConverter.fromDTO(dto);
                infos.setKey(facebookPageId);
                infos.setType(Network.Type.FACEBOOK);
                callback.onDataRetrieved(infos, fromCache, exception);
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                callback.onDataNotRetrieved(exception);
            }
        });
    }

    private void loadNetworkTwitterAccount(
            final String twitterUserScreenName,
            final int cacheStrategy,
            final Callback<NetworkInfos> callback) {

        repository.getTwitterAccount(twitterUserScreenName, cacheStrategy, new Callback<TwitterAccountDTO>() {

            @Override
            public void onDataRetrieved(TwitterAccountDTO dto, boolean fromCache, Exception exception) {

                // Built field by field from the DTO, not through a converter; the Twitter dto's
                // likes value fills the likes field.
                final NetworkInfos infos = new NetworkInfos();
                infos.setId(dto.getId());
                infos.setName(dto.getName());
                infos.setLikes(dto.getLikes());
                infos.setKey(twitterUserScreenName);
                infos.setType(Network.Type.TWITTER);
                callback.onDataRetrieved(infos, fromCache, exception);
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                callback.onDataNotRetrieved(exception);
            }
        });
    }

    ///////////////////////////////////////////////////////
    // Items comments

    public void retrieveComments(
            final Network network,
            final Item item,
            final int cacheStrategy,
            final Callback<List<Comment>> callback) {

        // Comments are loaded only for Facebook; Instagram fails at once.
        switch (network.getType()) {

            case FACEBOOK:
                // The item id serves as the Facebook object id for the comments request.
                loadFacebookComments(item.getId(), cacheStrategy, callback);
                break;
            case INSTAGRAM:
                callback.onDataNotRetrieved(new Exception("Instagram is no longer supported"));
                break;
        }
    }

    /**
     * Load Facebook comments for a given item id
     */
    private void loadFacebookComments(
            final String facebookItemId,
            final int cacheStrategy,
            final Callback<List<Comment>> callback) {

        repository.getFacebookComments(facebookItemId, cacheStrategy, new Callback<FacebookCommentsDTO>() {

            @Override
            public void onDataRetrieved(FacebookCommentsDTO dto, boolean fromCache, Exception exception) {
                // Only the DTO's data list is converted; the cache flag and exception are
                // forwarded unchanged.
                callback.onDataRetrieved(facebookCommentsConverter.fromDTO(dto.getData()), fromCache, exception);
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                callback.onDataNotRetrieved(exception);
            }
        });
    }

    ///////////////////////////////////////////////////////
    // Facebook picture

    /**
     * Get Facebook picture url
     */
    public void retrieveFacebookPictureUrl(String objectId, int width, int height, final Callback<String> callback) {
        // Ignores any caller preference and always uses ASYNC_IF_NEEDED caching.
        repository.getFacebookPicture(objectId, width, height, CacheStrategy.ASYNC_IF_NEEDED, new Callback<NetworkResultDTO<FacebookImageDTO>>() {
            @Override
            public void onDataRetrieved(NetworkResultDTO<FacebookImageDTO> dto, boolean fromCache, Exception exception) {
                // Unwraps the result envelope and hands back only the image URL string.
                callback.onDataRetrieved(dto.getData().getUrl(), fromCache, exception);
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                callback.onDataNotRetrieved(exception);
            }
        });


    }
}
