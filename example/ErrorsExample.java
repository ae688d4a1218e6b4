// Pushes two errors and returns; the process ends once the consumer has been idle a second.

import com.rallara.core.Errors;
import com.rallara.core.model.Error;

public class ErrorsExample {
    public static void main(String[] args) {
        Errors.push(new Error("Disk almost full", "warning"));
        try {
            Integer.parseInt("forty-two");
        } catch (NumberFormatException e) {
            Errors.push(new Error("Could not read the answer", "error", e));
        }
    }
}
