/*
 * Holds a result string and untyped data; nothing here assigns them, so they stay null unless set
 * by reflection.
 */
package ir.zendalio.ati_school_student.Class.InterfaceProject;

public class response_data {

    private String result;
    private Object data;

    public response_data(){}

    public String getresult(){
        return result;
    }

    public Object getdata(){
        return data;
    }

}
