package fr.zenberel.modules.socialplus.core.model;

/**
 * Account of a network: the Facebook page or the Twitter user, with its likes or followers.
 */
public class NetworkInfos {

    private String id;
    private String name;
    /**
     * Fans for a Facebook page, followers for a Twitter user. It is 0 when the page DTO was null.
     */
    private long likes;
    /** The network key the account was asked for. */
    private String key;
    private Network.Type type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLikes() {
        return likes;
    }

    public void setLikes(long likes) {
        this.likes = likes;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Network.Type getType() {
        return type;
    }

    public void setType(Network.Type type) {
        this.type = type;
    }
}
