/*
 * Checks certificates and signatures: it builds X.509 chains and validates them against a root
 * certificate, checks that the signed entries of a JAR archive carry a given certificate as their
 * leaf, and verifies SHA256withRSA signatures over files. The Context-based overloads load the
 * root and an optional intermediate from raw Android resources. The PKCS7 path is first reordered
 * leaf-first by issuer and subject matching. Chains then go to validateCertPath, which runs PKIX
 * validation with revocation checks off. Results come back either as the leaf certificate (null on
 * failure) or as the ARCHIVE_* and SIGNATURE_* integer codes, and most exceptions are logged
 * through ApLog rather than thrown.
 */
package com.lannotia.core.utils;

import android.content.Context;

import com.lannotia.core.logger.ApLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * All cryptographic APIs for certificates and certificate chain verification
 */
public class CertUtils 
{
	/**
	 * Result codes of verifySignedArchive; only the matched case is zero, every failure is
	 * negative.
	 */
	public static final int ARCHIVE_SIGNATURE_MISMATCH = -4;
	public static final int ARCHIVE_SIGNATURE_MATCHED = 0;
	public static final int ARCHIVE_TAMPERED = -3;
	public static final int ARCHIVE_UNSIGNED = -2;
	public static final int ARCHIVE_CERTIFICATE_PARAM_INVALID = -1;

	/**
	 * Result codes of verifyFileSignature; SIGNATURE_MISMATCH shares the value -1 with
	 * ARCHIVE_CERTIFICATE_PARAM_INVALID, so a code must be read against the method that returned
	 * it.
	 */
	public static final int SIGNATURE_MATCHED = 0;
	public static final int SIGNATURE_MISMATCH = -1;
	public static final int SIGNATURE_VERIFY_INTERNAL_ERROR = -2;

	/**
	 * Upper-case hex digits indexed by a nibble value 0..15.
	 */
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Formats bytes as 0x-prefixed upper-case pairs separated by ", ", e.g. {10, -1} gives "0x0A,
	 * 0xFF"; null or empty input gives an empty string.
	 */
	public static String toHexString(byte[] bytes) 
	{
		if ( bytes != null && bytes.length > 0 )
		{
			// Each byte but the last takes six chars ("0x", two digits, ", ") and the last takes
			// four, so three bytes need 6*2+4 = 16 chars.
			char[] hexChars = new char[6*(bytes.length-1) + 4];
			int v;
			int count=0;
			for ( int j = 0; j < bytes.length-1; j++ ) {
				// Masking with 0xFF turns a negative byte such as -1 into 255, so both the shift
				// and the low-nibble mask index 0..15.
				v = bytes[j] & 0xFF;
				hexChars[count++] = '0';
				hexChars[count++] = 'x';
				hexChars[count++] = hexArray[v >>> 4];
				hexChars[count++] = hexArray[v & 0x0F];
				hexChars[count++] = ',';
				hexChars[count++] = ' ';
			}
			// The last byte is written on its own so no trailing separator is emitted.
			v = bytes[bytes.length-1] & 0xFF;
			hexChars[count++] = '0';
			hexChars[count++] = 'x';
			hexChars[count++] = hexArray[v >>> 4];
			hexChars[count++] = hexArray[v & 0x0F];
			return new String(hexChars);
		}
		return "";
	}

	/**
	 * Rebuilds the chain as an array ordered leaf first and self-issued root last, adding the
	 * non-null intermediates not already present. It then puts rootCA in the last slot and
	 * validates through validateCertPath. Returns the first certificate of the validated path, or
	 * null if anything throws, including a null rootCA or a chain PKIX rejects.
	 */
	public static X509Certificate verifyCertChain(CertPath certChainPk7, X509Certificate rootCA, X509Certificate... intermCertList)
	{
		X509Certificate cert = null;
		try
		{
			ApLog.d("Root CN:",rootCA.getSubjectDN());
			// Copied into a mutable list because the extra intermediates are appended to it.
			List<Certificate> pathCerts = new ArrayList<Certificate>(certChainPk7.getCertificates());
			for(X509Certificate iCert : intermCertList)
			{
				if(iCert == null) continue;
				ApLog.d("Intermediate CN:",iCert.getSubjectDN());
				// contains uses Certificate.equals, which compares encoded forms, so a copy of a
				// certificate already in the PKCS7 is not added twice.
				if(!pathCerts.contains(iCert)) pathCerts.add(iCert);
			}

			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate[] certs = new X509Certificate[pathCerts.size()];
			List<X509Certificate> CertsList = new ArrayList<X509Certificate>();
			for(Certificate certificate : pathCerts)
			{
				X509Certificate cert2 = (X509Certificate)certificate;
				// Issuer and subject names are compared through SHA-1 digests of their DER
				// encodings; equal digests mark a self-issued certificate, which is taken as the
				// root and put in the last slot.
				MessageDigest iDigest = MessageDigest.getInstance("SHA1");
				iDigest.update(cert2.getIssuerX500Principal().getEncoded());
				byte[] iPrin = iDigest.digest();
				MessageDigest sDigest = MessageDigest.getInstance("SHA1");
				sDigest.update(cert2.getSubjectX500Principal().getEncoded());
				byte[] sPrin = sDigest.digest();
				if(Arrays.equals(iPrin, sPrin))
				{
					certs[certs.length-1] = cert2;
					continue;
				}
				CertsList.add(cert2);
			}

			for(int i=certs.length-2;i>=0;i--)
			{
				X509Certificate cert2 = certs[i+1];
				MessageDigest sDigest = MessageDigest.getInstance("SHA1");
				sDigest.update(cert2.getSubjectX500Principal().getEncoded());
				byte[] sPrin = sDigest.digest();
				for(X509Certificate tcert : CertsList)
				{
					MessageDigest iDigest = MessageDigest.getInstance("SHA1");
					iDigest.update(tcert.getIssuerX500Principal().getEncoded());
					byte[] iPrin = iDigest.digest();
					if(Arrays.equals(sPrin, iPrin))
					{
						certs[i] = tcert;
						// Removing the match keeps each certificate to one slot, and the break is
						// required because the list is changed inside its own for-each.
						CertsList.remove(tcert);
						break;
					}
				}
			}

			for(X509Certificate cert2 : certs)
			{
				ApLog.d("LIST CERT",cert2.getSubjectDN());
			}
			// The trusted rootCA replaces whichever self-issued certificate was found, so the path
			// ends in the same certificate used as the PKIX trust anchor.
			certs[certs.length-1] = rootCA;

			// intermCertList is also handed on as a certificate store the validator may search.
			cert = validateCertPath(certFactory.generateCertPath(Arrays.asList(certs)), rootCA, intermCertList);
		}
		catch(Exception ex)
		{
			ApLog.printStackTrace(ex);
		}
		return cert;
	}

	/**
	 * Verify the certificate chain, this assumes certificates in certPath is ordered starting from the end entity certificate. 
	 * 
	 * @param certPath
	 * @param rootCA
	 * @param intermCertList - in case we don't have the Intermediates in the p7b, pass them as array
	 * @return the cert which was used to sign this p7b, null means the cert chain is invalid
	 */
	private static X509Certificate validateCertPath(CertPath certPath, X509Certificate rootCA, X509Certificate... intermCertList){
		X509Certificate cert = null;		
		try 
		{
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			CertPathValidator cpv = CertPathValidator.getInstance("PKIX");
			// rootCA is the only trust anchor, with no name constraints.
			PKIXParameters param = new PKIXParameters(Collections.singleton(new TrustAnchor(rootCA, null)));	

			// Revocation checking is off, so no CRL or OCSP source is consulted.
			param.setRevocationEnabled(false);
			if (intermCertList != null ) 
			{
				// The store is requested from the "BC" provider; if that provider is missing the
				// call throws and the method returns null.
				CertStore intermediateCertStore = CertStore.getInstance( "Collection", new CollectionCertStoreParameters(Arrays.asList(intermCertList)), "BC");
				param.addCertStore(intermediateCertStore);
			}
			// validate throws on any failure, so the next line runs only for a path that chains to
			// rootCA.
			PKIXCertPathValidatorResult result = (PKIXCertPathValidatorResult) cpv.validate(certPath, param);
			// Index 0 is the end-entity certificate of the ordered path.
			cert = (X509Certificate) certPath.getCertificates().get(0);
		} 
		catch (Exception ex) 
		{
			ApLog.printStackTrace(ex);
		}
		return cert;
	}
	/**
	 * verify the certificate chain without an intermediate certificate resource
	 * 
	 * @param ctx
	 * @param certPath
	 * @param rootCertId
	 * @return the cert which signed the certPath, null means the cert chain is invalid
	 * @throws Exception 
	 */
	public static X509Certificate verifyCertChain(Context ctx, InputStream certPath, int rootCertId) throws Exception 
	{
		// -1 makes the four-argument overload skip the intermediate, since only ids above zero are
		// loaded.
		return verifyCertChain(ctx, certPath, rootCertId, -1);
	}

	/**
	 * @param ctx
	 * @param certPath
	 * @param rootCertId
	 * @param intermCertId
	 * @return the cert which signed the certPath, null means the cert chain is invalid
	 * @throws Exception 
	 */
	public static X509Certificate verifyCertChain(Context ctx, InputStream certPath, int rootCertId, int intermCertId) throws Exception 
	{
		CertificateFactory cff = CertificateFactory.getInstance("X.509");
		X509Certificate rootCert = loadRawCert(cff, ctx, rootCertId);
		// Ids of zero or below mean no intermediate; the resulting null is skipped by the CertPath
		// overload.
		X509Certificate intermediateCert = (intermCertId>0)? (loadRawCert(cff, ctx, intermCertId)): (null);
		// The stream is parsed as a PKCS7 bundle; parse and resource errors propagate to the
		// caller, while chain failures come back as null.
		return verifyCertChain(cff.generateCertPath(certPath, "PKCS7"), rootCert, intermediateCert);
	}

	/**
	 * Parses one certificate from a raw Android resource and closes the stream even if parsing
	 * fails; the cast throws if the result is not X.509.
	 */
	private static X509Certificate loadRawCert(CertificateFactory cff, Context ctx, int resId) throws CertificateException, IOException
	{
		InputStream in = ctx.getResources().openRawResource(resId);
		try
		{
			return (X509Certificate)cff.generateCertificate(in);
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * @param ctx
	 * @param certPath
	 * @param rootCertId
	 * @param intermCertId
	 * @return the cert which signed the certPath, null means the cert chain is invalid
	 * @throws Exception 
	 */
	public static X509Certificate verifyCert(Context ctx, InputStream certPath, int rootCertId, int intermCertId) throws Exception 
	{
		// Unlike verifyCertChain, certPath holds one certificate, which is saved to app-private
		// storage before the fixed chain tenant, intermediate, root is validated.
		CertificateFactory cff = CertificateFactory.getInstance("X.509");
		X509Certificate rootCert = loadRawCert(cff, ctx, rootCertId);
		X509Certificate intermediateCert  = null;
		if(intermCertId > 0)
		{
			intermediateCert = loadRawCert(cff, ctx, intermCertId);
		}
		X509Certificate tenantCert = (X509Certificate) cff.generateCertificate(certPath);
		FileOutputStream fos;
		// If tenantCert.cert already exists the new certificate goes to tenantCert1.cert,
		// otherwise to tenantCert.cert; MODE_PRIVATE replaces any earlier file of that name.
		if(new File(ctx.getFilesDir()+"/tenantCert.cert").exists())
		{
			fos = ctx.openFileOutput("tenantCert1.cert",Context.MODE_PRIVATE);
		}
		else
		{
			fos = ctx.openFileOutput("tenantCert.cert",Context.MODE_PRIVATE);
		}
		// Written in DER encoding; the stream is closed even if the write fails.
		try {
			fos.write(tenantCert.getEncoded());
		} finally {
			fos.close();
		}
		// PKIX needs the path leaf first, hence tenant, optional intermediate, then root.
		ArrayList<X509Certificate> certArr = new ArrayList<X509Certificate>();
		certArr.add(tenantCert);
		if(intermediateCert != null)
		{
			certArr.add(intermediateCert);
		}
		certArr.add(rootCert);
		return validateCertPath(cff.generateCertPath(certArr), rootCert, intermediateCert);
	}

	/**
	 * @param idCert
	 * @param jarUri
	 * @return one of the ARCHIVE_* values defined above
	 */
	@SuppressWarnings("unused")
	public static int verifySignedArchive(X509Certificate idCert, String jarUri)
            throws IOException {
        // Opened with verification on, so reading an entry checks its digest and signature; the
        // finally block closes the jar on every return path.
        JarFile jarFile = new JarFile(jarUri, true);
		try {

		// The null check comes after the jar is opened, so an unreadable path still throws
		// IOException first.
		if( idCert == null )
		{
			return ARCHIVE_CERTIFICATE_PARAM_INVALID;
		}

		Vector<JarEntry> entriesVec = new Vector<JarEntry>();
		byte[] buffer = new byte[8192];
		
		Manifest man = jarFile.getManifest();
        // Without a manifest there are no signatures to check, so the archive counts as unsigned.
        if (man == null) {
            return ARCHIVE_UNSIGNED;
        }

        Enumeration entries = jarFile.entries();

        // Ensure all the entries' signatures verify correctly
        try {
            // Each non-directory entry is read to the end, because JarFile checks the digest and
            // records the signer certificates only once the entry has been fully read.
            while (entries.hasMoreElements()) {
                JarEntry je = (JarEntry) entries.nextElement();

                // Skip directories.
                if (je.isDirectory()) continue;
                entriesVec.addElement(je);
                InputStream is = jarFile.getInputStream(je);

                // Read in each jar entry. A security exception will
                // be thrown if a signature/digest check fails.
                int n;
                while ((n = is.read(buffer)) != -1) {
                    // Don't care
                }
                is.close();
            }
        } catch (SecurityException e) {
            ApLog.printStackTrace(e);
            return ARCHIVE_TAMPERED;
        }

        // Second pass: every entry outside META-INF must carry certificates, and the leaf of its
        // ordered chain must equal idCert.
        Enumeration e = entriesVec.elements();
		while(e.hasMoreElements())
		{
			JarEntry je = (JarEntry)e.nextElement();
			Certificate ca[] = je.getCertificates();
			if(null == ca || ca.length == 0){
				// Signature-related files under META-INF carry no certificates of their own and
				// are skipped.
				if(je.getName().startsWith("META-INF")){
					continue;
	        	}
				return ARCHIVE_UNSIGNED;
			}
			
			X509Certificate[] chains = null;
			try{
				chains = new X509Certificate[ca.length];
				int i=0;
				for(Certificate c : ca)
				{
					chains[i++] = (X509Certificate)c;
				}
			} catch(ClassCastException e_c) {
				ApLog.printStackTrace(e_c);
				// A certificate that is not X.509 leaves chains null for the ordering step.
				chains = null;
			}

			// found stays false when ordering throws a caught exception, so such an entry is
			// reported as a mismatch.
			boolean found = false;
			try
			{
				X509Certificate[] result = orderCertChain(chains);
				// result[0] is null when no certificate's issuer matched the slot above it, i.e.
				// the leaf could not be placed.
				if( null == result || null == result[0] )
				{
					return ARCHIVE_UNSIGNED;
				}
				// equals compares encoded forms, so only the exact identity certificate matches,
				// not another with the same subject.
				found = result[0].equals(idCert);
			}
			catch(CertificateException certEx)
			{
				ApLog.printStackTrace(certEx);
			}
			catch(NoSuchAlgorithmException algoEx)
			{
				ApLog.printStackTrace(algoEx);
			}
			if( !found )
			{
				return ARCHIVE_SIGNATURE_MISMATCH;
			}
		}
		
		// Reached when every checked entry's leaf was idCert; an archive whose entries are all
		// directories or META-INF files also ends here.
		return ARCHIVE_SIGNATURE_MATCHED;
		} finally {
			jarFile.close();
		}
	}

	/**
	 * Utility function that orders list of certificates as per the hierarchy
	 * 
	 * @param certificates
	 *            as an X509Certificate[]
	 * @return arranged certs as an X509Certificate[]
	 * @throws CertificateException
	 * @throws NoSuchAlgorithmException
	 */
	private static X509Certificate[] orderCertChain(X509Certificate[] certificates) throws CertificateException,
	NoSuchAlgorithmException
	{
		X509Certificate[] orderedCert = new X509Certificate[certificates.length];
		// certIndex equals the array length, so the self-issued certificate goes in the last slot.
		int certIndex = orderedCert.length;
		List<X509Certificate> CertsList = new ArrayList<X509Certificate>();
		for(X509Certificate aCert : certificates)
		{
			MessageDigest iDigest = MessageDigest.getInstance("SHA1");
			iDigest.update(aCert.getIssuerX500Principal().getEncoded());
			byte[] iPrin = iDigest.digest();
			MessageDigest sDigest = MessageDigest.getInstance("SHA1");
			sDigest.update(aCert.getSubjectX500Principal().getEncoded());
			byte[] sPrin = sDigest.digest();
			// If several certificates are self-issued, the last one seen takes the root slot and
			// the others are dropped.
			if(Arrays.equals(iPrin, sPrin))
			{
				orderedCert[certIndex - 1] = aCert;
				continue;
			}
			CertsList.add(aCert);
		}

		for(int i = certIndex - 2; i >= 0; i--)
		{
			X509Certificate cert2 = orderedCert[i+1];
			// A missing link above slot i, such as no self-issued certificate at all, throws; an
			// empty slot 0 is returned as null for the caller to check.
			if(cert2 == null)
			{
				throw new CertificateException("Certificate Chain Invalid");
			}
			MessageDigest sDigest = MessageDigest.getInstance("SHA1");
			sDigest.update(cert2.getSubjectX500Principal().getEncoded());
			byte[] sPrin = sDigest.digest();
			for(X509Certificate tcert : CertsList)
			{
				MessageDigest iDigest = MessageDigest.getInstance("SHA1");
				iDigest.update(tcert.getIssuerX500Principal().getEncoded());
				byte[] iPrin = iDigest.digest();
				if(Arrays.equals(sPrin, iPrin))
				{
					orderedCert[i] = tcert;
					// Removal keeps each certificate to one slot; the break avoids iterating a
					// list just changed.
					CertsList.remove(tcert);
					break;
				}
			}
		}
		return orderedCert;
	}

	/**
	 * @param fileName the absolute path of a file
	 * @param certificate
	 * @param signature
	 * @return one of the matched vs. mismatch values defined above
     * @throws java.io.FileNotFoundException exception if fileName is not found
	 */
    public static int verifyFileSignature(String fileName, X509Certificate certificate, byte[] signature)
            throws FileNotFoundException {
        // Existence is checked here so a missing file throws instead of coming back as
        // SIGNATURE_VERIFY_INTERNAL_ERROR from the File overload.
        File target = new File(fileName);
        if (!target.exists()) {
            throw new FileNotFoundException(fileName + " is not found");
        }

        return verifyFileSignature(target, certificate, signature);
    }

    /**
     * @param file
     * @param certificate
     * @param signature
     * @return one of the SIGNATURE_* values defined above
     */
    public static int verifyFileSignature(File file, X509Certificate certificate, byte[] signature)
            throws FileNotFoundException {

        FileInputStream fis = null;
        BufferedInputStream bis = null;
        try {
            int returnCode = SIGNATURE_VERIFY_INTERNAL_ERROR;
            Signature sig;
            // The file is streamed through the signature in 2048-byte blocks, so it is never held
            // in memory whole.
            sig = Signature.getInstance("SHA256withRSA");
            sig.initVerify(certificate.getPublicKey());
            byte[] buf = new byte[2048];
            fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);

            int len;
            while ((len = bis.read(buf)) != -1) {
                sig.update(buf, 0, len);
            }

            // verify returns false for a signature that does not match and throws
            // SignatureException for a malformed one, which maps to
            // SIGNATURE_VERIFY_INTERNAL_ERROR.
            if (sig.verify(signature)) {
                returnCode = SIGNATURE_MATCHED;
            } else {
                returnCode = SIGNATURE_MISMATCH;
            }

            return returnCode;
        } catch (NoSuchAlgorithmException e) {
            ApLog.printStackTrace(e);
            return SIGNATURE_VERIFY_INTERNAL_ERROR;
        } catch (InvalidKeyException e) {
            ApLog.printStackTrace(e);
            return SIGNATURE_VERIFY_INTERNAL_ERROR;
        } catch (IOException e) {
            ApLog.printStackTrace(e);
            return SIGNATURE_VERIFY_INTERNAL_ERROR;
        } catch (SignatureException e) {
            ApLog.printStackTrace(e);
            return SIGNATURE_VERIFY_INTERNAL_ERROR;
        } finally {
            // Close failures are only logged and do not change the code already returned.
            try {
                if (fis != null) {
                    fis.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                ApLog.printStackTrace(e);
            }
        }
    }
}
