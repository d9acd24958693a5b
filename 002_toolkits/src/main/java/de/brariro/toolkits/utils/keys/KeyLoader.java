/*
 * Builds a LoadedKey from an encrypted, signed string. decrypt Base64-decodes the data and
 * decrypts it with Triple DES (DESede) under logicalKey. It then splits the result into a payload
 * and a signature and checks the signature with the DSA public key encoded in physicalKey. Finally
 * it splits the payload into one string per section name.
 */
package de.brariro.toolkits.utils.keys;

import de.brariro.toolkits.core.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class KeyLoader {

    /**
     * Any Throwable in the try is caught, so a failed step keeps just the defaults. Non-empty
     * decoded sections replace defaults of the same name, and empty ones leave them. Returns null
     * only when there are neither defaults nor decoded sections.
     */
    public static LoadedKey decrypt(String label, String data, int priority ,
            byte[] logicalKey, byte[] physicalKey ,  String[] sectionNames, Map<String,String> defaultValues) {
        
        Map< String, String> sections = new HashMap<>();
        if( defaultValues != null)
            sections.putAll( defaultValues);

        try {
            if( data != null && logicalKey!=null && physicalKey != null) {
                    byte[] secretKey = Base64.decode(data);
                    
                    SecretKeySpec keySpec = new SecretKeySpec(logicalKey, "DESede");
                    Cipher cipher = Cipher.getInstance("DESede");
                    cipher.init(Cipher.DECRYPT_MODE, keySpec);
                    byte[] toc = cipher.doFinal(secretKey);
                    // The decrypted buffer holds two length-prefixed chunks: the signed payload,
                    // then its signature.
                    byte[][] parts = toc!=null && toc.length > 0 ? split(toc,2) : null;
                    
                    if(   parts!=null ){
                        byte[] chunk = parts[0];
                        byte[] signature = parts[1];
                        
                        byte[] encodedPublicKey = physicalKey;
                        KeyFactory kf = KeyFactory.getInstance("DSA");
                        // physicalKey must be an X.509 SubjectPublicKeyInfo encoding; the
                        // signature algorithm is taken from the key.
                        PublicKey publicKey = kf.generatePublic(new X509EncodedKeySpec(encodedPublicKey));
                        Signature sig = Signature.getInstance(publicKey.getAlgorithm());
                        sig.initVerify(publicKey);
                        sig.update(chunk, 0, chunk.length);
                        // Sections are read only when the signature verifies; otherwise only
                        // defaults remain.
                        if (sig.verify(signature)) {
                            // The payload holds one length-prefixed chunk per section name, in the
                            // order of sectionNames.
                            byte[][] sectionData = split(chunk,sectionNames.length);
                            if(  sectionData !=null ){
                                for (int i = 0; i < sectionNames.length; i++) {
                                    
                                    byte[] sectionBytes = sectionData[i];
                                    String line = new String(sectionBytes,"UTF-8");
                                    if (!line.isEmpty()) {
                                        sections.put(sectionNames[i],line);
                                    }        
                                }    
                            }
                        }
                    }
            }
        }catch (Throwable e) {
        }
        if( !sections.isEmpty())
            return new LoadedKey(label,sections, priority);
        else
            return null;
    }


    /**
     * Splits a buffer into count chunks, each prefixed by a 16 bit big endian length.
     * Returns null if a chunk exceeds the buffer.
     */
    private static byte[][] split(byte[] chunk,int count) {
        byte[][] data = new byte[count][];
        int pos = 0;
        for( int i = 0 ; i < count ; i++) {
            // Two prefix bytes form the length, high byte first: 0x01 0x02 gives 258. A buffer
            // that ends inside a prefix throws ArrayIndexOutOfBoundsException, which decrypt
            // catches.
            int len = (chunk[pos++]&0xFF)*256+(chunk[pos++]&0xFF);
            if( len+pos > chunk.length)
                return null;
            data[i] = new byte[len];
            System.arraycopy(chunk, pos, data[i],0,len);
            pos +=len;
        }
        // Bytes after the last requested chunk are ignored.
        return data;
    }
    
    
}
