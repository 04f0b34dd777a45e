package net.cytenix.alphacomm;
import org.junit.Test;
import android.view.*;
public class DebugTmpTest extends AppTestCase {
    void dump(View v, String ind) { String id=""; try { id = v.getId()>0? v.getResources().getResourceName(v.getId()):""; } catch(Exception e){id="?"+Integer.toHexString(v.getId());}
      System.out.println("DBG "+ind+v.getClass().getSimpleName()+" "+id+" vis="+v.getVisibility());
      if (v instanceof ViewGroup) for (int i=0;i<((ViewGroup)v).getChildCount();i++) dump(((ViewGroup)v).getChildAt(i), ind+"  "); }
    @Test public void t() throws Exception {
        launch();
        dump(mActivity.getWindow().getDecorView(), "");
    }
}
