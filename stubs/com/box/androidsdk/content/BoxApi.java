package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the Box Android Content SDK's BoxApi base (the Box SDK is not served): instead of the
 * Box servers, items live in a folder on this machine (the session's store). Item ids are kept in an
 * id-to-path index beside them; the root folder has id "0", as on Box. Every call needs a signed-in
 * session.
 */
public class BoxApi {
    protected final BoxSession session;

    public BoxApi(BoxSession session) {
        this.session = session;
    }

    File root() throws BoxException {
        if (session.getAuthInfo().accessToken() == null) {
            throw new BoxException("not signed in", BoxException.ErrorType.UNAUTHORIZED);
        }
        File root = session.getStoreDir();
        root.mkdirs();
        return root;
    }

    /** The local file behind an id. */
    public File fileFor(String id) throws BoxException {
        File root = root();
        if ("0".equals(id)) return root;
        String rel;
        synchronized (BoxApi.class) {
            rel = index(root).getProperty(id);
        }
        File f = rel == null ? null : new File(root, rel);
        if (f == null || !f.exists()) throw new BoxException("item " + id + " not found", BoxException.ErrorType.NOT_FOUND);
        return f;
    }

    /** The id of a local file, given one on first sight. Every instance shares the one index, so it is locked by class. */
    public String idFor(File f) throws BoxException {
        File root = root();
        if (f.equals(root)) return "0";
        String rel = root.toPath().relativize(f.toPath()).toString();
        synchronized (BoxApi.class) {
            Properties index = index(root);
            for (String id : index.stringPropertyNames()) {
                if (rel.equals(index.getProperty(id))) return id;
            }
            String id = Long.toString(index.size() + 1000L);
            index.setProperty(id, rel);
            try (FileOutputStream out = new FileOutputStream(new File(root, ".ids"))) {
                index.store(out, null);
            } catch (IOException e) {
                throw new BoxException(e.getMessage(), BoxException.ErrorType.OTHER);
            }
            return id;
        }
    }

    public BoxItem itemFor(File f) throws BoxException {
        return f.isDirectory() ? new BoxFolder(idFor(f), f.getName()) : new BoxFile(idFor(f), f.getName());
    }

    public static void copy(InputStream in, File target) throws BoxException {
        try (InputStream src = in; FileOutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[64 * 1024];
            for (int n; (n = src.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (IOException e) {
            throw new BoxException(e.getMessage(), BoxException.ErrorType.NETWORK_ERROR);
        }
    }

    private static Properties index(File root) throws BoxException {
        Properties p = new Properties();
        File f = new File(root, ".ids");
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                throw new BoxException(e.getMessage(), BoxException.ErrorType.OTHER);
            }
        }
        return p;
    }
}
