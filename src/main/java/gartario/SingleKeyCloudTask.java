/*
 * Base for cloud tasks driven by one string key that produce a StringArrayTaskResult.
 */
package gartario;

public abstract class SingleKeyCloudTask extends CloudTask<StringArrayTaskResult> {

    protected String key;

    public SingleKeyCloudTask(String key) {
        this.key = key;
    }
}
