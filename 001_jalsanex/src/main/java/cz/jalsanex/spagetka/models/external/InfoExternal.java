/*
 * Mutable holder for general business information as received from outside: identity, open flag,
 * company, currency, language, receipt texts, and an image given as a file path or as Base64
 * bytes. Jackson maps the JSON keys company, currency and receipt onto the three nested holders.
 * The other fields use their own names. The nested types are inner classes, not static ones, so
 * creating one in code needs an enclosing InfoExternal instance.
 */
package cz.jalsanex.spagetka.models.external;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class InfoExternal {

  private String id;
  private String name;
  /**
   * A primitive, so it reads false when nothing sets it.
   */
  private boolean opened;
  /**
   * The same key is declared on the matching setter too; keep both in step when renaming.
   */
  @JsonProperty("company")
  private CompanyInfoExternal companyInfo;
  @JsonProperty("currency")
  private CurrencyInfoExternal currencyInfo;
  private String lang;
  @JsonProperty("receipt")
  private ReceiptInfoExternal receiptInfo;
  /**
   * Two alternative image sources; nothing here checks which one is set or that they agree.
   */
  private String imageFilePath;
  private String imageBytesBase64;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public boolean isOpened() {
    return opened;
  }

  public CompanyInfoExternal getCompanyInfo() {
    return companyInfo;
  }

  public CurrencyInfoExternal getCurrencyInfo() {
    return currencyInfo;
  }

  public String getLang() {
    return lang;
  }

  public ReceiptInfoExternal getReceiptInfo() {
    return receiptInfo;
  }

  public String getImageFilePath() {
    return imageFilePath;
  }

  public String getImageBytesBase64() {
    return imageBytesBase64;
  }

  public void setId(final String id) {
    this.id = id;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public void setOpened(final boolean opened) {
    this.opened = opened;
  }

  /**
   * Mirrors the field annotation so that reading and writing both use the key company.
   */
  @JsonProperty("company")
  public void setCompanyInfo(final CompanyInfoExternal companyInfo) {
    this.companyInfo = companyInfo;
  }

  @JsonProperty("currency")
  public void setCurrencyInfo(final CurrencyInfoExternal currencyInfo) {
    this.currencyInfo = currencyInfo;
  }

  public void setLang(final String lang) {
    this.lang = lang;
  }

  @JsonProperty("receipt")
  public void setReceiptInfo(final ReceiptInfoExternal receiptInfo) {
    this.receiptInfo = receiptInfo;
  }

  public void setImageFilePath(final String imageFilePath) {
    this.imageFilePath = imageFilePath;
  }

  public void setImageBytesBase64(final String imageBytesBase64) {
    this.imageBytesBase64 = imageBytesBase64;
  }

  public InfoExternal() {
  }

  /**
   * Assigns every field in parameter order; the nested objects are stored as the given references,
   * not copied.
   */
  public InfoExternal(final String id, final String name, final boolean opened, final CompanyInfoExternal companyInfo,
      final CurrencyInfoExternal currencyInfo, final String lang, final ReceiptInfoExternal receiptInfo,
      final String imageFilePath, final String imageBytesBase64) {
    this.id = id;
    this.name = name;
    this.opened = opened;
    this.companyInfo = companyInfo;
    this.currencyInfo = currencyInfo;
    this.lang = lang;
    this.receiptInfo = receiptInfo;
    this.imageFilePath = imageFilePath;
    this.imageBytesBase64 = imageBytesBase64;
  }

  /**
   * Company identity fields; ic and dic are kept as strings exactly as received.
   */
  public class CompanyInfoExternal {
    private String id;
    private String name;
    private String ic;
    private String dic;

    public String getId() {
      return id;
    }

    public String getName() {
      return name;
    }

    public String getIc() {
      return ic;
    }

    public String getDic() {
      return dic;
    }

    public void setId(final String id) {
      this.id = id;
    }

    public void setName(final String name) {
      this.name = name;
    }

    public void setIc(final String ic) {
      this.ic = ic;
    }

    public void setDic(final String dic) {
      this.dic = dic;
    }

    public CompanyInfoExternal() {
    }

    public CompanyInfoExternal(final String id, final String name, final String ic, final String dic) {
      this.id = id;
      this.name = name;
      this.ic = ic;
      this.dic = dic;
    }
  }

  /**
   * A currency code plus a flag read through isMarkAtStart, which is false unless set.
   */
  public class CurrencyInfoExternal {
    private String iso;
    private boolean markAtStart;

    public String getIso() {
      return iso;
    }

    public boolean isMarkAtStart() {
      return markAtStart;
    }

    public void setIso(final String iso) {
      this.iso = iso;
    }

    public void setMarkAtStart(final boolean markAtStart) {
      this.markAtStart = markAtStart;
    }

    public CurrencyInfoExternal() {
    }

    public CurrencyInfoExternal(final String iso, final boolean markAtStart) {
      this.iso = iso;
      this.markAtStart = markAtStart;
    }
  }

  public class ReceiptInfoExternal {
    /**
     * Starts as an empty list, so a default-constructed receipt has a non-null header until a
     * setter or the constructor passes null.
     */
    List<String> header = new ArrayList<>();
    private String footer;

    /**
     * Returns the live list, so changes made by the caller alter this object.
     */
    public List<String> getHeader() {
      return header;
    }

    public String getFooter() {
      return footer;
    }

    public void setHeader(final List<String> header) {
      this.header = header;
    }

    public void setFooter(final String footer) {
      this.footer = footer;
    }

    public ReceiptInfoExternal() {
    }

    /**
     * Stores the given header reference directly, replacing the default empty list.
     */
    public ReceiptInfoExternal(final List<String> header, final String footer) {
      this.header = header;
      this.footer = footer;
    }
  }

}
