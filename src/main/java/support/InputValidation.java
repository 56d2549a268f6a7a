/*
 * Static checks on an EditText's text: not blank, exactly 10 characters, or exactly 4 characters.
 */
package support;

import android.widget.EditText;

/**
 * input validation for editext
 */

public class InputValidation {

    public static boolean isEditTextHasvalue(EditText edt) {
        // Trimming makes a field that holds only spaces count as empty.
        if(edt.getText().toString().trim().equals("")){
            return false;

        } else {
            return true;
        }
    }
    public static boolean ismobileNumber(EditText pass){
        // Counts characters only, so text such as abcdefghij also passes.
        if(pass.getText().toString().length() == 10){
            return  true;

        }else{
            return false;
        }

    }

    public static boolean isPinNumberValid(EditText pass){
        if(pass.getText().toString().length() == 4){
            return  true;

        } else{
            return false;
        }
    }


}
