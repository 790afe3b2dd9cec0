// Stand-in for the RuStore review SDK (its errors), which no registry serves.
package reviewerrors;

public class ReviewGeneralException extends RuntimeException {
    public ReviewGeneralException(String message) {
        super(message);
    }
}
