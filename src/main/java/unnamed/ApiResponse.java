package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The envelope of every API answer and bundled file: a status (200 = success), a message and
 * the list of items.
 */
public class ApiResponse<T> {

    @SerializedName("status")
    private int status;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private ArrayList<T> list;

    /**
     * Gson creates instances through this no-argument constructor.
     */
    public ApiResponse() {
    }

    public ApiResponse(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public boolean isSuccess() {
        // Only status 200 counts as success. Any other code fails, whatever msg says.
        return status == 200;
    }

    public boolean hasData() {
        // A missing list and an empty list both count as no data.
        return list != null && list.size() > 0;
    }

    public ArrayList<T> getList() {
        return list;
    }

    public void setList(ArrayList<T> list) {
        this.list = list;
    }
}
