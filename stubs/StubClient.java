/**
 * Stand-in for the client application that the launcher starts: prints the arguments it got, then
 * ends.
 */
public class StubClient {
	public static void main(String[] args) {
		System.out.println("Stand-in client started with " + args.length + " arguments:");
		for (String arg : args) {
			System.out.println(arg);
		}
	}
}
