// Stand-in for the RuStore review SDK (its errors), which no registry serves.
package reviewerrors;

public class ReviewNotAvailableException extends RuntimeException {
    public ReviewNotAvailableException(String message) {
        super(message);
    }
}
