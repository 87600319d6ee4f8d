/*
 * Turns an ID-card recognition result from XML into a card type, a page type and a list of
 * RecoItem entries, and keeps the matching bitmap. parseXml fills these public fields, toString
 * and getOcrText format them, and the Parcelable methods carry them between components. The parcel
 * holds only the type, page and items, so a copy rebuilt from a parcel has a null image.
 */
package dalravex.cardrec;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 识别结果的数据对象
 */
public class CardInfo implements Parcelable {
    /**
     * Debug tag
     */
    private static final String tag = CardInfo.class.getSimpleName();

    /**
     * 卡片类型，如 "身份证"
     */
    public String cardType;

    /**
     * 卡片页面类型
     */
    public int pageType;

    /**
     * 识别结果列表
     */
    public ArrayList<RecoItem> items = new ArrayList<RecoItem>();

    /**
     * 识别卡片对应的图像
     */
    public Bitmap image;

    /**
     * Blank constructor
     */
    public CardInfo() {
    }

    /**
     * 解析XML string内容
     *
     * @param xml 识别结果XML
     * @param img 识别结果图像
     * @return 解析是否成功
     */
    public boolean parseXml(String xml, Bitmap img) {
        DocumentBuilderFactory factory;
        DocumentBuilder builder;
        try {
            // create XML parser
            factory = DocumentBuilderFactory.newInstance();
            builder = factory.newDocumentBuilder();

            // The string is encoded as GBK bytes before parsing. An unsupported charset or
            // malformed XML throws, and the catch below turns that into false.
            InputStream is = new ByteArrayInputStream(xml.getBytes("gbk"));
            Document dom = builder.parse(is);

            Element root = dom.getDocumentElement();
            // root node
            if (root.getNodeName().compareToIgnoreCase("CARD") != 0)
                return false;
            // the card type id must be present, but its value is not used
            root.getAttributes().getNamedItem("cardtypeid").getNodeValue();
            // If an attribute is absent, getNamedItem returns null and the chained call throws. So
            // a missing cardtypeid or pagetype makes the parse fail.
            String strPageID = root.getAttributes().getNamedItem("pagetype").getNodeValue();
            // The type is fixed to the ID-card label whatever the XML says. A non-numeric pagetype
            // such as "A" throws NumberFormatException, while "2" gives pageType 2.
            cardType = "身份证";
            pageType = Integer.valueOf(strPageID);

            // items node
            NodeList nodeList = root.getChildNodes();
            // Whitespace text nodes count as children, so this only rejects a root with nothing
            // inside it at all.
            if (nodeList.getLength() < 1)
                return false;

            // one item node
            for (int i = 0; i < nodeList.getLength(); ++i) {
                Node itemNodes = nodeList.item(i);
                // Only CONTENT children are read; any other child element or text node is skipped.
                if (itemNodes.getNodeName().compareToIgnoreCase("CONTENT") != 0)
                    continue;

                // The list is cleared for each CONTENT node, so with several of them only the last
                // one's items survive.
                items.clear();
                NodeList itemList = itemNodes.getChildNodes();
                for (int j = 0; j < itemList.getLength(); ++j) {
                    Node item = itemList.item(j);

                    // Only OCRItem elements become items. Each one must carry ItemID, KeyWord,
                    // OCRText and rect, or the parse fails.
                    if (item.getNodeName().compareToIgnoreCase("OCRItem") != 0)
                        continue;

                    RecoItem recoItem = new RecoItem();
                    // get node value
                    String str = item.getAttributes().getNamedItem("ItemID").getNodeValue();
                    recoItem.itemType = Integer.valueOf(str);
                    recoItem.itemName = item.getAttributes().getNamedItem("KeyWord").getNodeValue();
                    recoItem.itemValue = item.getAttributes().getNamedItem("OCRText").getNodeValue();
                    // The rect attribute is stored as raw text, not parsed.
                    recoItem.itemExtra = item.getAttributes().getNamedItem("rect").getNodeValue();
                    items.add(recoItem);
                }
            }
        } catch (Exception e) {
            // Fields already set before the failure, such as cardType or some items, keep their
            // new values.
            e.printStackTrace();
            return false;
        }

        // The image is replaced only after the whole parse succeeds.
        if (image != null) {
            image = null;
        }
        image = img;

        return true;
    }

    @Override
    public String toString() {
        String text = "CardType:" + cardType + ", PageType:" + pageType + "\nItemCount:" + items.size() + "\n";
        for (RecoItem i : items) {
            text += ("ItemID:" + i.itemType + ", KeyWord:" + i.itemName + ", OCRText:" + i.itemValue + "\n");
        }

        return text;
    }

    public String getOcrText() {
        String text = "";
        for (RecoItem i : items) {
            // Each value ends with a newline, and an empty list yields "".
            text += i.itemValue + "\n";
        }

        return text;
    }

    // For Parcel converting
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the private constructor.
        dest.writeString(cardType);
        dest.writeInt(pageType);
        dest.writeList(items);
    }

    private CardInfo(Parcel in) {
        cardType = in.readString();
        pageType = in.readInt();
        items = in.readArrayList(RecoItem.class.getClassLoader());
    }

    /**
     * Android uses this static CREATOR to rebuild objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<CardInfo> CREATOR = new Parcelable.Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel in) {
            return new CardInfo(in);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };
}
