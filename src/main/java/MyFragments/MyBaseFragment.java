/*
 * Registers handlers on the global event object and keeps each returned Listner so that
 * onDestroyView can unregister them; both teardown callbacks also call DbHelper.destroy.
 */
package MyFragments;

import Interfaces.EventHandler_yo;

import Listner_you.Listner;

import MyClasses.Globals;

import FenbeNex.DbHelper;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class MyBaseFragment extends Fragment {

    public List<Listner> listeners=new ArrayList<>();

    public void listen(String tag,EventHandler_yo h){
        Listner lis=Globals.getGlobalEvent().addEventListner(tag,h);
        listeners.add(lis);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DbHelper.destroy();
        if(listeners!=null){
            // The i-- cancels the i++, so index 0 is unregistered and removed on each pass until
            // the list is empty.
            for (int i=0;listeners.size()>0;i++){
                Globals.getGlobalEvent().removeEventListner(listeners.get(i));
                listeners.remove(i);
                i--;
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DbHelper.destroy();
        if(listeners!=null){
            // Same front-removal loop, but entries are only dropped from the list, not
            // unregistered.
            for (int i=0;listeners.size()>0;i++){
                listeners.remove(i);
                i--;
            }
            listeners=null;
        }

    }
}
