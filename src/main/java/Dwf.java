/*
 * Command-line root built on picocli: main runs it with the arguments and exits with the code
 * picocli returns, subcommands are dispatched to the five registered classes, and a bare call
 * prints usage and returns 0.
 */
import java.util.concurrent.Callable;

import picocli.CommandLine;

@CommandLine.Command(name = "dwf", header = "Models of a remote instance in a local git workspace.",
        subcommands = {DwfWorkspace.class, DwfMcommit.class, DwfDiff.class, DwfMerge.class, DwfPackage.class})
public class Dwf implements Callable<Integer> {
    @CommandLine.Option(names = {"-h", "--help"}, usageHelp = true, description = "Show this help")
    boolean helpFlag;

    @Override
    public Integer call() {
        new CommandLine(this).usage(System.out);
        return 0;
    }

    public static void main(String[] args) {
        System.exit(new CommandLine(new Dwf()).execute(args));
    }
}
