// Stand-in for the RuStore review SDK (its errors), which no registry serves.
package reviewerrors;

public class ReviewFlowException extends RuntimeException {
    public ReviewFlowException(String message) {
        super(message);
    }
}
