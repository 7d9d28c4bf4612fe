/*
 * Parcelable holder for a voice command's action, NLP and ASR strings, plus an int flag and a long
 * timestamp. The Parcel constructor reads the fields in the same order that writeToParcel writes
 * them. mFlag and when have no accessors here, so they change only by being copied through a
 * parcel.
 */
package qualerix.event;

import android.os.Parcel;
import android.os.Parcelable;

public class VoiceCommand implements Parcelable {
    private String mAction;

    private String mNLP;

    private String mASR;

    private int mFlag;

    private long when;

    public void setAction(String action){
        mAction = action;
    }

    public String getAction(){
        return mAction;
    }

    public void setNLP(String nlp){
        mNLP = nlp;
    }

    public String getNLP(){
        return mNLP;
    }

    public void setASR(String asr){
        mASR = asr;
    }

    public String getASR(){
        return mASR;
    }

    public VoiceCommand(){
    }

    /**
     * Reads three strings, an int and a long in exactly writeToParcel's order. Adding or moving a
     * field in only one of the two methods shifts every later field.
     */
    public VoiceCommand(Parcel source){
        mAction = source.readString();
        mNLP = source.readString();
        mASR = source.readString();
        mFlag = source.readInt();
        when = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAction);
        dest.writeString(mNLP);
        dest.writeString(mASR);
        dest.writeInt(mFlag);
        dest.writeLong(when);
    }

    public static final Parcelable.Creator<VoiceCommand> CREATOR = new Parcelable.Creator<VoiceCommand>() {
        @Override
        public VoiceCommand createFromParcel(Parcel source) {
            return new VoiceCommand(source);
        }

        @Override
        public VoiceCommand[] newArray(int size) {
            return new VoiceCommand[size];
        }
    };
}
