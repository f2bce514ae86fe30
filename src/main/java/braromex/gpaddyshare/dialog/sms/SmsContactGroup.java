/*
 * Holds a phone number, the transfer records grouped under it and a checked flag for the SMS
 * chooser.
 */
package braromex.gpaddyshare.dialog.sms;

import braromex.gpaddyshare.model.TransferRecord;

import java.util.List;

class SmsContactGroup {
   private String phone;
   private boolean checked;
   private List<TransferRecord> messages;
   
   public SmsContactGroup() { }
   
   public String getPhone() {
      return phone;
   }
   public void setPhone(String phone) {
      this.phone = phone;
   }
   public void setMessages(List<TransferRecord> messages) {
      this.messages = messages;
   }
   public void setChecked(boolean checked) {
      this.checked = checked;
   }
   public List<TransferRecord> getMessages() {
      return messages;
   }
   public boolean isChecked() {
      return checked;
   }
   
   @Override 
   public boolean equals(Object o) {
      // Equal only when the other group's phone is non-null and matches this phone ignoring case,
      // so "abc" equals "ABC". A group with a null phone equals no group, itself included.
      if (o instanceof SmsContactGroup) {
         SmsContactGroup t = (SmsContactGroup)o;
         if (t.getPhone() != null)
            if (t.getPhone().equalsIgnoreCase(phone)) {
               return true;
            }
      }
      
      return false;
   }
}
