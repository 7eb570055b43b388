package example;

import java.io.File;

import org.evvevex.util.InputSource;
import org.evvevex.util.Services;
import org.evvevex.util.Sources;
import org.evvevex.util.walker.ChildFinder;

/**
 * Copies the named file, or standard input, to standard output, then names each ChildFinder
 * provider listed in the service file that SpiAPF wrote when this example was compiled.
 */
public class Copy
{
    public static void main(String[] args) throws Exception
    {
        // With no argument standard input is copied; only the first argument is read, and any
        // further ones are ignored.
        InputSource in = args.length > 0 ? Sources.inputSource(new File(args[0])) : Sources.stdin();
        Sources.copy(in, Sources.stdout());
        // Closing the stdin source leaves the process's standard input open, as SourcesTest
        // checks.
        in.close();

        for (ChildFinder finder : Services.createServices(ChildFinder.class).providers())
        {
            System.out.println(finder.getClass().getName());
        }
    }
}
