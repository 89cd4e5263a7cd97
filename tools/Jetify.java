// Build-time helper (not part of the app): rewrites an AAR written against the old support library
// (android.support.*) to AndroidX, as the Android Gradle plugin's Jetifier does.
// Usage: java -cp <jetifier-processor and its dependencies> tools/Jetify.java IN.aar OUT.aar
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Set;

public class Jetify {
    /**
     * Expects the input and output AAR paths in that order. Extra arguments are ignored. With
     * fewer than two, the array access below throws ArrayIndexOutOfBoundsException before any file
     * is read.
     */
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, false, false, null);
        // A single mapping sends the rewritten content of the first path to the second path.
        processor.transform2(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), false, false);
    }
}
