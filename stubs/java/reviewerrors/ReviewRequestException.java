// Stand-in for the RuStore review SDK (its errors), which no registry serves.
package reviewerrors;

public class ReviewRequestException extends RuntimeException {
    public ReviewRequestException(String message) {
        super(message);
    }
}
