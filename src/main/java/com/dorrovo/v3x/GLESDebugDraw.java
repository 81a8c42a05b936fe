/*
 * Draws debug geometry in solid red with a small GLES 2.0 program built in the constructor.
 * Callers pass 2D coordinates to drawPrimitive, which copies them into one shared direct buffer
 * and issues a single draw call. close frees the program. All calls need a current GL context on
 * the rendering thread.
 */
package com.dorrovo.v3x;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLESDebugDraw {
	private final String FragmentShaderCode = "precision lowp float;void main() { gl_FragColor = vec4(1.0, 0.0, 0.0, 1.0);}";

	/**
	 * The vertex shader passes positions through unchanged, so coordinates are in clip space, from
	 * -1 to 1 on each axis.
	 */
	private final String VertexShaderCode = "attribute vec4 attr_Vertex;void main() { gl_Position = attr_Vertex;}";
	
	private int mProgram;
	private FloatBuffer m_VB;
	
	public GLESDebugDraw( GL10 gl )
	{
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VertexShaderCode);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FragmentShaderCode);
		
		// Create empty OpenGL ES Program
		mProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader( mProgram, vertexShader );
		GLES20.glAttachShader( mProgram, fragmentShader );
		GLES20.glLinkProgram( mProgram );
		
		// Not necessary to keep a reference to shaders, they will be deleted with the program
		GLES20.glDeleteShader( vertexShader );
		GLES20.glDeleteShader( fragmentShader );
		
		// 4096 bytes hold 1024 floats, or 512 two-component vertices; a larger coordinate array
		// makes put throw BufferOverflowException.
		ByteBuffer bb = ByteBuffer.allocateDirect( 4096 );
		// GL reads the buffer's memory directly, so the floats must be in the device's byte order.
		bb.order( ByteOrder.nativeOrder() );
		m_VB = bb.asFloatBuffer();
	}
	
	private int loadShader(int type, String shaderCode)
	{
		int shader = GLES20.glCreateShader( type );
		GLES20.glShaderSource( shader, shaderCode );
		GLES20.glCompileShader( shader );
		
		return shader;
	}
	
	public void close()
	{
		GLES20.glDeleteProgram( mProgram );
		mProgram = 0;
	}
	
	public void drawPrimitive( GL10 gl, int type, float[] coords, int vertexCount)
	{
		((Buffer) m_VB).rewind();
		// Each call writes from index 0 and overwrites the previous primitive; vertexCount should
		// match coords.length / 2.
		m_VB.put(coords);
		((Buffer) m_VB).position(0);
		
	    // Add program to OpenGL ES environment
	    GLES20.glUseProgram( mProgram );

	    int handle = GLES20.glGetAttribLocation( mProgram, "attr_Vertex" );
	    GLES20.glEnableVertexAttribArray( handle );
	    GLES20.glVertexAttribPointer( handle, 2, GLES20.GL_FLOAT, false, 0, m_VB );
	    GLES20.glDrawArrays( type, 0, vertexCount );
	    
	    GLES20.glDisableVertexAttribArray( handle );
	    GLES20.glUseProgram( 0 );
	}
	
	public void drawSafeFrame( GL10 gl )
	{
		// A rectangle at 95% of the clip extent, leaving a margin of 2.5% of the full width and
		// height on each side.
		float coords[] = { -0.95f, -0.95f, -0.95f, 0.95f, 
						    0.95f,  0.95f,  0.95f, -0.95f };
		drawPrimitive(gl, GLES20.GL_LINE_LOOP, coords, 4);
	}
}
