package org.alrania.crypto.pgp;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.io.ByteSink;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

import org.alrania.crypto.CryptoException;
import org.alrania.io.Folder;
import org.alrania.system.ArgCheck;

/**
 * Decrypts messages into files.
 */
public final class FileDecryptor 
{


	private final Decryptor worker;

	/**
	 * Closed along with the recipient key at the end of every decrypt call. A FileBasedKey reopens
	 * its file on its next read.
	 */
	private Key verificationKey;

	/**
	 * The name to use for the decrypted file if the encrypted
	 * file does not include the original file name.
	 */
	private String defaultOutputFileName;


	/**
	 * Constructs a {@code FileDecryptor} instance.
	 *
	 * @param decryptor the underlying decryptor; must be non-null
	 */
	public FileDecryptor( Decryptor decryptor )
	{

		this.worker
			= Preconditions.checkNotNull( decryptor );

	}


	/**
	 * Decrypts the source file into the destination directory.
	 * 
	 * @param 	encryptedFile             
	 *        	the source file; must be non-null
	 * @param 	decryptedDir 
	 *        	the destination directory; must be non-null
	 * @param 	defaultOutputFileName
	 *        	the name to use for the decrypted file if the encrypted
	 *        	file does not include the original file name;
	 *        	must not be blank
	 * @param 	recipientKey     
	 *        	the recipient's private key; must be non-null
	 * @param 	passphrase 
	 *        	the passphrase for the recipient
	 * @return the result of the decryption, including the decrypted file
	 * @throws  IOException 
	 *         	if an I/O error occurs
	 * @throws  CryptoException
	 *         	if an error occurs during decryption
	 */
	public FileDecryptionResult decryptToFolder( File 		encryptedFile,
	                                             Folder     decryptedDir,
	                                             String     defaultOutputFileName,
	                                             Key        recipientKey,
	                                             String     passphrase )
			throws IOException, CryptoException
	{
		// Stored on the instance, so the name stays in effect for later decrypt calls on this
		// object, and concurrent calls can overwrite it.
		this.defaultOutputFileName = ArgCheck.checkNotBlank( defaultOutputFileName, "defaultOutputFileName" );
		// A destination that exists as a directory sends decrypt down the temp-file path, where
		// this default name may be used.
		return this.decrypt( encryptedFile, decryptedDir.asJavaFile(), recipientKey, passphrase );
	}


	/**
	 * Decrypts the source file into the destination file.
	 *
	 * @param  encryptedFile
	 *         the source file; must be non-null
	 * @param 	decryptedFile
	 *        	the destination file; must be non-null (see {@link #decryptToFolder}
	 * 				for an alternative API)
	 * @param recipientKey
	 *        the recipient's private key; must be non-null
	 * @param passphrase
	 *        the passphrase for the recipient
	 * @throws IOException
	 *         if an I/O error occurs
	 * @throws CryptoException
	 *         if an error occurs during decryption
	 */
	public FileDecryptionResult decrypt( File 		encryptedFile,
	                                     File 		decryptedFile,
	                                     Key        recipientKey,
										 String     passphrase )
			throws IOException, CryptoException
	{

		File decryptedTempFile = null;
		ByteSink destination = null;
		// Only an existing directory counts here. A path that does not exist yet is treated as the
		// output file.
		if (decryptedFile.isDirectory())
		{
			// Decrypt to a temporary file first, since the output file name
			// is only known once the message has been decrypted.
			decryptedTempFile = File.createTempFile("enc", "");
			// This is only a fallback; the finally block normally removes the file.
			decryptedTempFile.deleteOnExit();
			destination = Files.asByteSink(decryptedTempFile);
		}
		else
		{
			destination = Files.asByteSink(decryptedFile);
		}

		try
		{

			// Both keys are closed when the block ends, even on failure. A null verificationKey is
			// skipped, as try-with-resources allows.
			try( Key recipientKeyResource = recipientKey;
				 Key verificationKeyResource = verificationKey )

			{

				DecryptionResult result = worker.decrypt(
						Files.asByteSource( encryptedFile ),
						recipientKey,
						passphrase,
						destination );
				if (decryptedTempFile != null)
				{
					// The final name is known only now, from the decryption result or the default.
					decryptedFile = copyTempFileToOutputDir(decryptedTempFile, new Folder(decryptedFile), result);
				}

				return new Result( decryptedFile, result );

			}

		}
		finally
		{
			// After a successful move the temp file is gone, so this removes it only when
			// decryption or the move failed.
			if (decryptedTempFile != null && decryptedTempFile.exists())
			{
				decryptedTempFile.delete();
			}
		}

	}


	/**
	 * Moves the given temp file to the given output directory. <br>
	 * If the decrypted message contains a file name, then that file name
	 * is used. Otherwise the default output file name is used.
	 * @param 	tmpFile
	 * 			full path of the temp file to copy to the output directory
	 * @param 	outputDir
	 * 			the output directory where the decrypted file will exist
	 * @param result The decryption result that contains the name of the output file
	 * @return
	 * 			the full path of the decrypted file
	 * @throws 	IOException
	 * 			if neither the message nor the default output file name
	 * 			provides a file name, or if the file could not be moved
	 */
	private File copyTempFileToOutputDir(File tmpFile, Folder outputDir, DecryptionResult result)
		throws IOException
	{

		String finalDestName = getOutputFileName(result);
		
		// if no file name is known, throw an exception
		if( Strings.isNullOrEmpty(finalDestName) )

			throw new IOException("The given output file is a directory, but the decrypted message did not " +
					"contain a file name, so I do not know what file to write to. Please use the method decryptToFolder to " +
					"handle this scenario.");


		File decryptedFile = outputDir.getFile(finalDestName);

		// Rejects message names that resolve outside outputDir, such as "../x" or an absolute
		// path. Canonical paths also resolve symbolic links.
		if( !isInsideDirectory(outputDir.asJavaFile(), decryptedFile) )

			throw new IOException("The file name in the decrypted message does not denote a file " +
					"inside the output directory: " + finalDestName);

		Files.move(tmpFile, decryptedFile);

		return decryptedFile;

	}


	/**
	 * Returns whether the given file lies below the given directory.
	 */
	private static boolean isInsideDirectory(File dir, File file)
		throws IOException
	{
		java.nio.file.Path dirPath = dir.getCanonicalFile().toPath();
		java.nio.file.Path filePath = file.getCanonicalFile().toPath();
		// The directory itself does not count. For example, with dir /out, /out/a passes while
		// /out and /outx fail, because Path.startsWith compares whole name elements.
		return filePath.startsWith(dirPath) && !filePath.equals(dirPath);
	}


	/**
	 * Sets the key used to verify the sender of signed files. The key is
	 * also passed on to the underlying {@link Decryptor}.
	 *
	 * @param verificationKey
	 *        the verification key if sender verification is needed
	 */
	public void setVerificationKey( Key verificationKey )
	{
		this.verificationKey = verificationKey;
		// Kept here as well, so that decrypt can close it when it finishes.
		this.worker.setVerificationKey(verificationKey);
	}


	/**
	 * Returns the name to be used for the output file.<br>
	 * This is the file name stored in the decrypted message or, if the
	 * message has none, the default output file name.
	 * @return
	 * 		the name to be used for the output file
	 */
	private String getOutputFileName(DecryptionResult result)
	{

		// An empty or null name falls back to the default. If decryptToFolder was never called on
		// this instance, the default is null and the caller throws.
		String finalDestName = result.messageName();

		if( Strings.isNullOrEmpty(finalDestName) )

			finalDestName = defaultOutputFileName;

		return finalDestName;

	}


	/**
	 * Finds and returns the key ID for the key that was used to encrypt the file.
	 *
	 * @param encryptedFile
	 *        the encrypted file; must be non-null
	 * @return the key ID
	 * @throws IOException
	 *        if an I/O error occurs
	 * @throws CryptoException
	 *        if an error occurs during the search
	 */
	public Long getEncryptionKeyId( File encryptedFile )
			throws IOException, CryptoException
	{
		return this.worker.getEncryptionKeyId( Files.asByteSource( encryptedFile ) );
	}


	/**
	 * Contains the result data from a {@link FileDecryptor} call.
	 */
	private static class Result implements FileDecryptionResult
	{


		private final File file;
		private final MessageAuthenticationStatus authStatus;
		private final MessageIntegrity integrity;


		/**
		 * Constructs a {@code Result} instance.
		 *
		 * @param file   The non-null decrypted file from the encrypted file
		 * @param result The decryption result from the underlying decrypt method.
		 */
		public Result(File file, DecryptionResult result)
		{

			this.file
					= file;

			// The statuses are copied once, so the Result does not keep the DecryptionResult.
			this.authStatus
					= result.authenticationStatus();

			this.integrity
					= result.messageIntegrity();

		}


		@Override
		public MessageAuthenticationStatus authenticationStatus()
		{
			return authStatus;
		}


		@Override
		public File decryptedFile()
		{
			return file;
		}


		@Override
		public MessageIntegrity messageIntegrity()
		{
			return integrity;
		}


	}


}
