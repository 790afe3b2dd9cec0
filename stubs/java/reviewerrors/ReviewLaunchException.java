// Stand-in for the RuStore review SDK (its errors), which no registry serves.
package reviewerrors;

public class ReviewLaunchException extends RuntimeException {
    public ReviewLaunchException(String message) {
        super(message);
    }
}
