/*
 * Simulates a burst of particles in 3D and draws them on an Android canvas with a simple
 * perspective projection. The constructor puts every particle at depth 1000 with a velocity of
 * length 1000 in a random direction and one of four bitmaps. Each update call moves every particle
 * by its velocity, and draw projects those in front of the focal distance onto the canvas centre.
 */
package com.braratro.croqueta.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Tools;

public class ParticleSystem {

	private final static int NUMBER_OF_PARTICLES = 100;
	private final static float FOCAL_DISTANCE = 200;
	private final static float START_PARTICLE_SPEED = 1000;
	private final static float GRAVITY = -10;
	
	
	private Bitmap[]particleImages = {BitmapFactory.decodeResource(Resources.getContext().getResources(), R.drawable.c1),
								BitmapFactory.decodeResource(Resources.getContext().getResources(), R.drawable.c2),
								BitmapFactory.decodeResource(Resources.getContext().getResources(), R.drawable.c3),
								BitmapFactory.decodeResource(Resources.getContext().getResources(), R.drawable.c4)};
	private Particle particles[] = new Particle[NUMBER_OF_PARTICLES];

	
	public ParticleSystem(){
		// create all the particles, each one with a random direction and the same speed
		for (int numberOfParticle=0;numberOfParticle<particles.length;numberOfParticle++){
			float x = 1*Tools.randomBetween(-100, 100);
			float y = 1*Tools.randomBetween(-100, 100);
			float z = 1*Tools.randomBetween(-100, 100); 
			// Dividing each component by this length and multiplying by the start speed gives a
			// velocity of length 1000, e.g. (3,4,0) becomes (600,800,0).
			float module = (float) Math.sqrt(x*x+y*y+z*z);
			particles[numberOfParticle]= new Particle(0, 0, START_PARTICLE_SPEED ,
					x/module*START_PARTICLE_SPEED,
					y/module*START_PARTICLE_SPEED,
					z/module*START_PARTICLE_SPEED, 
					particleImages[(int)Tools.randomBetween(0, 4)]);
			
		}
	}
	
	 public void update()
	 { // trasladate all the particles according with their speed
		for(Particle particle: particles){ 
			 // Motion is one velocity step per call, with no time scaling.
			 particle.x+=particle.speedX;
			 particle.y+=particle.speedY;
			 particle.z+=particle.speedZ;
		 } 
	 }
	 
	 public void draw(Canvas canvas)
	 {  // draw all particles in front of the focal plane, projected to 2D
		 for( Particle particle :particles){
			// Only particles deeper than the focal distance are drawn, which also keeps the
			// divisor positive and nonzero.
			if(particle.z>FOCAL_DISTANCE){
				// For example x=500, z=1000 gives 100 pixels right of centre; the bitmap's
				// top-left corner lands there.
				float xTo2D = FOCAL_DISTANCE*particle.x/particle.z + canvas.getWidth()/2;
				float yTo2D = FOCAL_DISTANCE*particle.y/particle.z + canvas.getHeight()/2;
				canvas.drawBitmap(particle.image, xTo2D , yTo2D, null);
			}
		 }
	 }
	 
	private class Particle {
		 float x, y, z, speedX, speedY, speedZ;
		 Bitmap image;
		 public Particle( float x, float y, float z, float speedX, float speedY, float speedZ, Bitmap image){
			 this.x=x;
			 this.y=y;
			 this.z=z;
			 this.speedX=speedX;
			 this.speedY=speedY;
			 this.speedZ=speedZ;
			 this.image=image;
		 }
		 
	}
}
