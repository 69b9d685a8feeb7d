/*
 * Carries one game turn (the card played, the action, the deck and the chosen suit) and turns it
 * into bytes and back. persist nests the card and the deck as Gson JSON strings inside a
 * JSONObject and puts the two enums in by name. unpersist restores each field on its own and
 * leaves a field null when it is absent or encoded as the text "null".
 */
package cytetra.worldwide.hez.beans;

import android.util.Log;

import cytetra.worldwide.hez.enumeration.CardColor;
import cytetra.worldwide.hez.enumeration.PlayerAction;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HezTurn {
    private static final String TAG = "HezTurn";
    public Card cardPlayed;
    public PlayerAction action;
    public List<Card> deck;
    public CardColor cardColor;

    public byte[] persist() {


        JSONObject retVal = new JSONObject();

        try {
            // Gson writes a null card or deck as the text "null", which unpersist checks for. A
            // null action or cardColor makes put drop the key, which is why unpersist uses has()
            // for those two.
            retVal.put("card", new Gson().toJson(cardPlayed));
            retVal.put("action", action);
            retVal.put("deck", new Gson().toJson(deck));
            retVal.put("cardColor", cardColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String st = retVal.toString();
        Log.d(TAG, "==== PERSISTING\n"+st);
        return st.getBytes(Charset.defaultCharset());

    }

    public static HezTurn unpersist(byte[] byteArray) {

        HezTurn retVal = null;

        // A null array yields an empty turn with every field null, not a null result.
        if(byteArray==null){
            Log.d(TAG,"Empty array---possible bug.");
            retVal = new HezTurn();
        }
        else{
            String st = null;
            try {
                st = new String(byteArray, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return retVal;
            }
            Log.d(TAG, "====UNPERSIST \n"+st);
            retVal = new HezTurn();
            try {
                JSONObject obj = new JSONObject(st);
                if(obj.isNull("card") || obj.getString("card").equals("null"))
                    retVal.cardPlayed = null;
                else
                    retVal.cardPlayed = new Gson().fromJson(obj.getString("card"), Card.class);

                if(obj.isNull("deck") || obj.getString("deck").equals("null"))
                    retVal.deck = null;
                else{
                    // Arrays.asList gives a fixed-size list: elements can be set, but add or
                    // remove throws UnsupportedOperationException.
                    retVal.deck = Arrays.asList(new Gson().fromJson(obj.getString("deck"), Card[].class));
                }

                if(obj.has("action") && !obj.getString("action").equals("null"))
                    retVal.action = PlayerAction.valueOf(obj.getString("action"));

                if(obj.has("cardColor") && !obj.getString("cardColor").equals("null")){
                    retVal.cardColor = CardColor.valueOf(obj.getString("cardColor"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return retVal;
    }

}
