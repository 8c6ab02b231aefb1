package im.yixin.b.qiye.module.teamsns.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态的文字评论与赞
 */
public class TSCommentList implements Serializable {

    private ArrayList<TSComment> texts = new ArrayList<>();

    private List<TSSmile> smiles = new ArrayList<>();

    public ArrayList<TSComment> getTexts() {
        if (texts == null) {
            texts = new ArrayList<>();
        }
        return texts;
    }

    public void setTexts(ArrayList<TSComment> texts) {
        this.texts = texts;
    }

    public List<TSSmile> getSmiles() {
        return smiles;
    }

    public void setSmiles(List<TSSmile> smiles) {
        this.smiles = smiles;
    }
}
